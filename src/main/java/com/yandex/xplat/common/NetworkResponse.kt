package com.yandex.xplat.common

import okhttp3.ResponseBody

/**
 * An HTTP response as the xplat code reads it.
 */
interface NetworkResponse {
    fun code(): Int

    val isSuccessful: Boolean

    fun body(): ResponseBody?
}
