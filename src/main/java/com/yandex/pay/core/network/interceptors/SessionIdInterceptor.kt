/*
 * Tags every outgoing request with the current session id header. The id is read from the session
 * holder on each call, so a changed id applies to later requests.
 */
package com.yandex.pay.core.network.interceptors

import com.yandex.pay.core.events.SessionHolder
import okhttp3.Interceptor
import okhttp3.Response

internal class SessionIdInterceptor(
    private val sessionHolder: SessionHolder
): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so an existing header of the same name is kept.
        val request = chain.request().newBuilder()
            .addHeader(HEADER_SESSION_ID, sessionHolder.sessionId)
            .build()

        return chain.proceed(request)
    }

    private companion object {
        const val HEADER_SESSION_ID = "x-pay-session-id"
    }
}
