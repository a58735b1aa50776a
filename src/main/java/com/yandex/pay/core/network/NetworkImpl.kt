/*
 * Runs a YPayRequest asynchronously over OkHttp and reports each call through exactly one of two
 * callbacks. toOkHttpRequest encodes the request's params with its own encoding, builds the URL
 * from the environment's base URL, the request path and query parameters, and adds the headers. In
 * the OkHttp callback, transport errors and failed body reads become ServerError, non-2xx codes
 * become BadCode, and a missing body becomes NoData. Otherwise the body text and status code go to
 * onSuccess.
 */
package com.yandex.pay.core.network

import com.yandex.pay.core.YandexPayEnvironment
import com.yandex.pay.core.network.requests.YPayRequest
import com.yandex.pay.core.network.serializers.Serializer
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

internal class NetworkImpl(
    private val apiEnvironment: YandexPayEnvironment,
    private val okHttpClient: OkHttpClient,
    private val serializer: Serializer,
) : Network {

    private companion object {
        @Deprecated("remove")
        const val CONTENT_TYPE_HEADER = "Content-Type"

        @Deprecated("remove")
        const val CONNECTION_HEADER = "Connection"

        @Deprecated("remove")
        const val CONNECTION_VALUE = "keep-alive"
    }

    override fun executeRequest(
        request: YPayRequest,
        onSuccess: (NetworkResponse) -> Unit,
        onFailure: (Throwable) -> Unit,
    ) {
        okHttpClient.newCall(request.toOkHttpRequest())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // e.message may be null, so errorMessage can be empty.
                    val error = NetworkError.ServerError(
                        requestId = request.requestId,
                        errorMessage = e.message
                    )

                    onFailure(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any code outside 200..299 is reported with its code, and the body is not
                    // read but closed, which frees the connection.
                    if (!response.isSuccessful) {
                        response.close()
                        val error = NetworkError.BadCode(
                            requestId = request.requestId,
                            responseCode = response.code
                        )

                        onFailure(error)
                        return
                    }

                    val body = response.body
                    if (body == null) {
                        val error = NetworkError.NoData(request.requestId)

                        onFailure(error)
                        return
                    }

                    // A connection dropped while the body is read fails like one that gave no
                    // response; OkHttp would only log the error thrown from here.
                    val payload = try {
                        body.string()
                    } catch (e: IOException) {
                        onFailure(NetworkError.ServerError(requestId = request.requestId, errorMessage = e.message))
                        return
                    }

                    // The status is always in 200..299 here, because other codes returned earlier.
                    val networkResponse = NetworkResponse(
                        status = response.code,
                        payload = payload
                    )

                    onSuccess(networkResponse)
                }
            })
    }

    private fun YPayRequest.toOkHttpRequest(): Request {
        // The encoding decides where parameters go: a body, which may be null, and a map appended
        // to the URL as query parameters.
        val encodedParameters = requestEncoding.encodeRequest(
            params = this.params(),
            serializer = serializer
        )

        val requestHeaders = createHeaders(
            requestBody = encodedParameters.body,
            additionalHeaders = this.additionalHeaders(),
        )

        // toHttpUrl throws IllegalArgumentException for a malformed base URL; requestPath is split
        // on "/" and appended as already-encoded segments.
        val httpUrl = apiEnvironment.baseUrl.toHttpUrl()
            .newBuilder()
            .addEncodedPathSegments(requestPath)
            .addQueryParameters(encodedParameters.parameters)
            .build()

        // Request.Builder.method rejects a body on methods that must not have one and a missing
        // body on methods that need one, so the encoding has to suit the method.
        return Request.Builder()
            .url(httpUrl)
            .headers(requestHeaders)
            .method(
                method = method.value,
                body = encodedParameters.body,
            )
            .build()
    }

    /**
     * Headers are added in order: the Connection header, then the request's own headers, then
     * Content-Type taken from the body's media type when there is a body. add appends, so a
     * repeated name keeps every value.
     */
    private fun createHeaders(
        requestBody: RequestBody?,
        additionalHeaders: Map<String, String>,
    ): Headers = Headers.Builder()
        .add(CONNECTION_HEADER, CONNECTION_VALUE)
        .addAll(additionalHeaders)
        .apply {
            if (requestBody != null) {
                add(CONTENT_TYPE_HEADER, requestBody.contentType().toString())
            }
        }
        .build()

    /**
     * addQueryParameter percent-encodes each key and value; the builder is returned for chaining.
     */
    private fun HttpUrl.Builder.addQueryParameters(parameters: Map<String, String>): HttpUrl.Builder {
        for (entry in parameters) {
            addQueryParameter(entry.key, entry.value)
        }

        return this
    }

    /**
     * Headers.Builder.add throws IllegalArgumentException for a name or value with characters not
     * allowed in a header.
     */
    private fun Headers.Builder.addAll(headers: Map<String, String>): Headers.Builder {
        for (key in headers.keys) {
            val value = headers[key]!!
            add(key, value)
        }

        return this
    }
}
