/*
 * Builds a mobile backend client. create wraps the given network in four interceptors, built from
 * the authorization provider and service token, the platform and version, the forced CVV flag and
 * the passport token, then hands that network to a NetworkService that uses the backend error
 * processor. verifyBinding sends its request through this service and parses the reply into a
 * VerifyBindingResponse.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.Network
import com.yandex.xplat.common.NetworkInterceptor
import com.yandex.xplat.common.NetworkIntermediate
import com.yandex.xplat.common.XPromise

/**
 * @suppress
 */
open class MobileBackendApi(private val networkService: NetworkService) {

    companion object {
        @JvmStatic
        fun create(
            network: Network,
            serializer: JSONSerializer,
            serviceToken: String,
            authorizationProvider: () -> XPromise<MobileBackendAuthorization>,
            platform: ClientPlatform,
            version: String,
            forceCVV: Boolean,
            passportToken: String?
        ): MobileBackendApi {
            // passportToken may be null and is passed through as is; the interceptor receives it
            // unchecked.
            val interceptors = mutableListOf<NetworkInterceptor>(MobileBackendNetworkInterceptor(
                authorizationProvider = authorizationProvider,
                serviceToken = serviceToken
            ), MobileBackendVersionHeadersInterceptor(
                platform = platform,
                clientVersion = version
            ), MobileBackendAdditionalHeadersInterceptor(
                forceCvvChallenge = forceCVV
            ), PassportHeaderInterceptor(
                passportToken = passportToken
            ))
            // The NetworkService gets this decorated network rather than the raw one, so its
            // requests carry the interceptors.
            val decoratedNetwork = NetworkIntermediate(network, interceptors)
            return MobileBackendApi(NetworkService(
                network = decoratedNetwork,
                serializer = serializer,
                errorProcessor = MobileBackendErrorProcessor()
            ))
        }
    }

    open fun verifyBinding(request: VerifyBindingRequest): XPromise<VerifyBindingResponse> {
        // The companion's fromJsonItem is passed in as the parser for the response body.
        return networkService.performRequest(request, VerifyBindingResponse.Companion::fromJsonItem)
    }
}
