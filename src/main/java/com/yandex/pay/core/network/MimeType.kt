/*
 * Maps known content types to OkHttp MediaType values, parsed anew on each asMediaType call.
 */
package com.yandex.pay.core.network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

internal enum class MimeType(private val value: String) {
    APPLICATION_JSON("application/json; charset=utf-8");

    fun asMediaType(): MediaType = value.toMediaType()
}
