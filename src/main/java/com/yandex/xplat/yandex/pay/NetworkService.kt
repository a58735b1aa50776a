package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.Network
import com.yandex.xplat.common.NetworkRequest
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resultError

/**
 * Sends a backend's requests and turns the answers into values: an error body of a failed
 * response becomes the backend's own error ([NetworkServiceErrorProcessor.extractError]), anything
 * else goes through [ResponseProcessor].
 */
open class NetworkService(
    private val network: Network,
    serializer: JSONSerializer,
    private val errorProcessor: NetworkServiceErrorProcessor,
) {
    private val responseProcessor = ResponseProcessor(serializer)

    open fun <T> performRequest(request: NetworkRequest, parse: (JSONItem) -> Result<T>): XPromise<T> =
        network.execute(request).flatThen { response ->
            responseProcessor.extractResponse(request.targetPath(), response) { json ->
                val error = if (response.isSuccessful) errorProcessor.validateResponse(json)
                else errorProcessor.extractError(json)
                if (error != null) resultError(error) else parse(json)
            }
        }.flatCatch { error ->
            reject(if (error is NetworkServiceError) errorProcessor.wrapError(error) else error)
        }
}
