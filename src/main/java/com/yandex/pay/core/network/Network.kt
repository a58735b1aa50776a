package com.yandex.pay.core.network

import com.yandex.pay.core.network.requests.YPayRequest

internal interface Network {
    /**
     * Exactly one of the callbacks is called, on a network thread.
     */
    fun executeRequest(
        request: YPayRequest,
        onSuccess: (NetworkResponse) -> Unit,
        onFailure: (Throwable) -> Unit,
    )
}

/**
 * A successful answer: its HTTP code and body text.
 */
internal data class NetworkResponse(val status: Int, val payload: String)

/**
 * Why a request got no usable answer; each names the request by its id.
 */
internal sealed class NetworkError(message: String) : Exception(message) {
    class ServerError(val requestId: String, val errorMessage: String?) :
        NetworkError("Request $requestId failed: $errorMessage")

    class BadCode(val requestId: String, val responseCode: Int) :
        NetworkError("Request $requestId answered HTTP $responseCode")

    class NoData(val requestId: String) : NetworkError("Request $requestId answered no body")
}
