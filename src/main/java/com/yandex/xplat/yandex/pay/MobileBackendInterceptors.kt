/*
 * Headers that NetworkIntermediate adds in interceptor order, so each interceptor works on the
 * request the previous one returned. Every interceptor that adds headers builds a new
 * SealedNetworkRequest with the same method, path, params, query and encoding. Its headers are
 * headersExtra with that interceptor's entries put in.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.NetworkInterceptor
import com.yandex.xplat.common.NetworkRequest
import com.yandex.xplat.common.SealedNetworkRequest
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.resolve

/*
 * The headers every mobile-backend request carries (MobileBackendApi.create).
 */

private fun NetworkRequest.withHeaders(headers: MapJSONItem): NetworkRequest = SealedNetworkRequest(
    method = method(),
    targetPath = targetPath(),
    params = params(),
    urlExtra = urlExtra(),
    headersExtra = headers,
    encoding = encoding()
)

/**
 * The user's OAuth token and uid, from [authorizationProvider] on each request, and the service token.
 */
class MobileBackendNetworkInterceptor(
    private val authorizationProvider: () -> XPromise<MobileBackendAuthorization>,
    private val serviceToken: String,
) : NetworkInterceptor {
    // authorizationProvider is called anew for every request. If its promise is rejected, this
    // promise is rejected too, and NetworkIntermediate then never calls the network for that
    // request.
    override fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest> =
        authorizationProvider().then { authorization ->
            originalRequest.withHeaders(
                originalRequest.headersExtra()
                    .putString("Authorization", "OAuth ${authorization.oauthToken}")
                    .putString("X-Uid", authorization.uid)
                    .putString("X-Service-Token", serviceToken)
            )
        }
}

/**
 * Sends the platform's backend string, for example "android" for ClientPlatform.android, along
 * with the client version as given.
 */
class MobileBackendVersionHeadersInterceptor(
    private val platform: ClientPlatform,
    private val clientVersion: String,
) : NetworkInterceptor {
    /**
     * The promise is already fulfilled, so the next interceptor's step runs at once.
     */
    override fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest> = resolve(
        originalRequest.withHeaders(
            originalRequest.headersExtra()
                .putString("X-Client-Platform", platform.value)
                .putString("X-Client-Version", clientVersion)
        )
    )
}

/**
 * Asks the backend to challenge the CVV of a saved card even where it would not.
 */
class MobileBackendAdditionalHeadersInterceptor(private val forceCvvChallenge: Boolean) : NetworkInterceptor {
    /**
     * When forceCvvChallenge is false, the same request object passes on with no header added.
     */
    override fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest> = resolve(
        if (forceCvvChallenge) originalRequest.withHeaders(
            originalRequest.headersExtra().putString("X-Force-Cvv-Challenge", "true")
        ) else originalRequest
    )
}

/**
 * A null token leaves the request as it is.
 */
class PassportHeaderInterceptor(private val passportToken: String?) : NetworkInterceptor {
    override fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest> = resolve(
        if (passportToken != null) originalRequest.withHeaders(
            originalRequest.headersExtra().putString("X-Passport-Token", passportToken)
        ) else originalRequest
    )
}

/**
 * Only one of the OAuth token and the uid was given.
 */
class MobileBackendInvalidAuthorizationError(message: String) : YSError(message) {
    /**
     * Each factory makes this error with a fixed message. missingOauthError covers a uid given
     * without an OAuth token, and missingUidError covers the reverse.
     */
    companion object {
        @JvmStatic
        fun missingOauthError() = MobileBackendInvalidAuthorizationError("Mobile backend authorization: uid without OAuth token")

        @JvmStatic
        fun missingUidError() = MobileBackendInvalidAuthorizationError("Mobile backend authorization: OAuth token without uid")
    }
}
