package com.yandex.pay.core.network.requests

import okhttp3.RequestBody

/**
 * [parameters] go into the query, [body] is the request's body.
 */
internal class EncodedRequestParameters(
    val parameters: Map<String, String> = emptyMap(),
    val body: RequestBody? = null,
)
