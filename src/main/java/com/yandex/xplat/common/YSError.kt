package com.yandex.xplat.common

/**
 * Base of the errors the xplat code throws, returns in a [Result] and rejects an [XPromise] with.
 */
open class YSError(message: String) : RuntimeException(message)
