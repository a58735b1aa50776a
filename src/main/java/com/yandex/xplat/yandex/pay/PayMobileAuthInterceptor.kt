/*
 * Adds an OAuth Authorization header to outgoing requests. The request is rebuilt as a
 * SealedNetworkRequest that copies the method, path, params, URL extras and encoding, changes only
 * the extra headers, and is returned as an already-resolved promise.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.NetworkInterceptor
import com.yandex.xplat.common.NetworkRequest
import com.yandex.xplat.common.SealedNetworkRequest
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.isStringNullOrEmpty
import com.yandex.xplat.common.resolve

class PayMobileAuthInterceptor(private val oauthToken: String) : NetworkInterceptor {

    override fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest> {
        val modifiedRequest = SealedNetworkRequest(
            method = originalRequest.method(),
            targetPath = originalRequest.targetPath(),
            params = originalRequest.params(),
            urlExtra = originalRequest.urlExtra(),
            headersExtra = updateHeadersExtra(originalRequest.headersExtra()),
            encoding = originalRequest.encoding()
        )

        return resolve(modifiedRequest)
    }

    private fun updateHeadersExtra(headersExtra: MapJSONItem): MapJSONItem {
        // With an empty token the headers pass through unchanged. Otherwise a token "abc" gives
        // the header value "OAuth abc".
        return if (isStringNullOrEmpty(oauthToken)) headersExtra
        else headersExtra.putString("Authorization", "OAuth $oauthToken")
    }

}
