/*
 * Adds an OAuth Authorization header to every outgoing request, using the token read from storage
 * each time a request passes through.
 */
package com.yandex.pay.core.network.interceptors

import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.storage.Storage
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(
    private val authTokenStorage: Storage<OAuthToken>
): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // If storage returns null, this throws IllegalStateException and the request never reaches
        // the network.
        val token = checkNotNull(authTokenStorage.load()) { "empty oauth token" }
        // The header value is the prefix, a space, then the token; a token value of abc gives
        // "OAuth abc".
        val request = chain.request()
            .newBuilder()
            .addHeader(AUTHORIZATION_HEADER, "$AUTHORIZATION_HEADER_PREFIX ${token.value}")
            .build()
        return chain.proceed(request)
    }

    private companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
        const val AUTHORIZATION_HEADER_PREFIX = "OAuth"
    }
}
