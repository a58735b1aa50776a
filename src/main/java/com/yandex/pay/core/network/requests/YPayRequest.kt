package com.yandex.pay.core.network.requests

/**
 * One request to the Pay backend: a path under the environment's base URL, its parameters and how
 * they are encoded, and headers of its own.
 */
internal interface YPayRequest {
    val requestId: String
    val requestPath: String
    val method: HttpMethod
    val requestEncoding: RequestEncoding

    fun params(): Map<String, Any>

    fun additionalHeaders(): Map<String, String>
}

internal enum class HttpMethod(val value: String) { GET("GET"), POST("POST") }
