package com.yandex.xplat.common

import java.io.IOException
import javax.net.ssl.SSLContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

enum class NetworkMethod { get, post }

/**
 * How [NetworkRequest.params] travel: as a JSON body, or in the URL query.
 */
enum class RequestEncodingKind { json, url }

/**
 * One request of a backend API: a path under the network's base URL, parameters, and the query
 * and headers to add.
 */
interface NetworkRequest {
    fun method(): NetworkMethod

    fun targetPath(): String

    fun params(): MapJSONItem

    fun urlExtra(): MapJSONItem

    fun headersExtra(): MapJSONItem

    fun encoding(): RequestEncodingKind
}

open class SealedNetworkRequest(
    private val method: NetworkMethod,
    private val targetPath: String,
    private val params: MapJSONItem,
    private val urlExtra: MapJSONItem,
    private val headersExtra: MapJSONItem,
    private val encoding: RequestEncodingKind,
) : NetworkRequest {
    override fun method() = method
    override fun targetPath() = targetPath
    override fun params() = params
    override fun urlExtra() = urlExtra
    override fun headersExtra() = headersExtra
    override fun encoding() = encoding
}

interface Network {
    /**
     * Settles with the response whatever its HTTP code; rejects only when no response came.
     */
    fun execute(request: NetworkRequest): XPromise<NetworkResponse>
}

/**
 * Changes a request before it is sent, e.g. adds headers.
 */
interface NetworkInterceptor {
    fun intercept(originalRequest: NetworkRequest): XPromise<NetworkRequest>
}

/**
 * A network that passes each request through [interceptors], in order, before [network] sends it.
 */
open class NetworkIntermediate(
    private val network: Network,
    private val interceptors: List<NetworkInterceptor>,
) : Network {
    override fun execute(request: NetworkRequest): XPromise<NetworkResponse> =
        interceptors.fold(resolve(request)) { promise, interceptor ->
            promise.flatThen { interceptor.intercept(it) }
        }.flatThen { network.execute(it) }
}

/**
 * Makes the SSL context of a network's connections; null keeps the platform's.
 */
fun interface SSLContentCreator {
    fun create(): SSLContext?
}

/**
 * No pinned certificates are known to this code, so either way the platform's trust is used.
 */
fun createSSLContentCreator(pinning: Boolean): SSLContentCreator = SSLContentCreator { null }

/**
 * How a [DefaultNetwork] is set up: [interceptors] see every OkHttp request; timeouts in ms, null
 * for OkHttp's own. [sslContentCreator] gives no context of its own here, so connections use the
 * platform's trust.
 */
class NetworkConfig(
    val logging: Boolean,
    val sslContentCreator: SSLContentCreator,
    val interceptors: List<Interceptor>,
    val connectTimeoutMs: Long?,
    val readTimeoutMs: Long?,
)

/**
 * [Network] over OkHttp: the request's path is resolved against [baseUrl]; urlExtra (and the
 * params of a url-encoded request) go into the query, the params of a json request into the body.
 */
open class DefaultNetwork(
    private val baseUrl: String,
    config: NetworkConfig,
    private val serializer: JSONSerializer = JSONSerializer(),
) : Network {
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        config.interceptors.forEach { addInterceptor(it) }
        config.connectTimeoutMs?.let { connectTimeout(it, java.util.concurrent.TimeUnit.MILLISECONDS) }
        config.readTimeoutMs?.let { readTimeout(it, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }.build()

    override fun execute(request: NetworkRequest): XPromise<NetworkResponse> {
        val result = XPromise<NetworkResponse>()
        client.newCall(toOkHttp(request)).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                result.fail(YSError("Network error on ${request.targetPath()}: ${e.message}"))
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, while the connection is open; the processor reads it later.
                // A connection dropped during the read fails the promise as onFailure does.
                val bytes = try {
                    response.body?.bytes()
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                val contentType = response.body?.contentType()
                result.fulfill(object : NetworkResponse {
                    override fun code() = response.code
                    override val isSuccessful = response.isSuccessful
                    override fun body(): ResponseBody? = bytes?.toResponseBody(contentType)
                })
            }
        })
        return result
    }

    private fun toOkHttp(request: NetworkRequest): Request {
        val url = (baseUrl + request.targetPath()).toHttpUrl().newBuilder()
        val query = request.urlExtra().asMap() +
            if (request.encoding() == RequestEncodingKind.url) request.params().asMap() else emptyMap()
        query.forEach { (key, value) -> url.addQueryParameter(key, JSONItemSupport.from(value)?.toString()) }
        val builder = Request.Builder().url(url.build())
        request.headersExtra().asMap().forEach { (key, value) ->
            builder.addHeader(key, JSONItemSupport.from(value).toString())
        }
        if (request.method() == NetworkMethod.post) {
            val json = if (request.encoding() == RequestEncodingKind.json) {
                serializer.serialize(request.params()).value
            } else "{}"
            builder.post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
        }
        return builder.build()
    }

}
