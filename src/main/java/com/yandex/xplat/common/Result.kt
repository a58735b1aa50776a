package com.yandex.xplat.common

/**
 * Either a value or a [YSError]. A null value is a value: only a result made by [resultError] is an
 * error.
 */
class Result<T> private constructor(private val _value: T?, private val _error: YSError?) {
    val isError: Boolean
        get() = _error != null

    /**
     * Throws the error of an error result.
     */
    @Suppress("UNCHECKED_CAST")
    fun tryGetValue(): T {
        if (_error != null) {
            throw _error
        }
        return _value as T
    }

    val value: T
        get() = tryGetValue()

    val error: YSError
        get() = _error ?: throw YSError("Result holds a value, not an error")

    fun asNullable(): T? = if (isError) null else _value

    /**
     * An error passes through unchanged; a value is handed to [f].
     */
    fun <U> flatMap(f: (T) -> Result<U>): Result<U> = if (_error != null) Result(null, _error) else f(tryGetValue())

    companion object {
        internal fun <T> value(value: T): Result<T> = Result(value, null)
        internal fun <T> error(error: YSError): Result<T> = Result(null, error)
    }
}

fun <T> resultValue(value: T): Result<T> = Result.value(value)

fun <T> resultError(error: YSError): Result<T> = Result.error(error)
