package com.yandex.xplat.common

/**
 * A value or a [YSError] that may come later. Callbacks run once it settles, at once if it already
 * has. An error thrown by a callback rejects the promise the callback returned.
 */
class XPromise<T> internal constructor() {
    private var settled = false
    private var value: T? = null
    private var error: YSError? = null
    private val callbacks = mutableListOf<() -> Unit>()

    internal fun fulfill(value: T) = settle(value, null)

    internal fun fail(error: YSError) = settle(null, error)

    fun <R> then(f: (T) -> R): XPromise<R> = next { value, error ->
        if (error != null) throw error
        @Suppress("UNCHECKED_CAST")
        f(value as T)
    }

    fun catch(f: (YSError) -> T): XPromise<T> = next { value, error ->
        @Suppress("UNCHECKED_CAST")
        if (error != null) f(error) else value as T
    }

    private fun <R> next(f: (T?, YSError?) -> R): XPromise<R> {
        val result = XPromise<R>()
        whenSettled {
            try {
                result.fulfill(f(value, error))
            } catch (e: YSError) {
                result.fail(e)
            }
        }
        return result
    }

    private fun settle(value: T?, error: YSError?) {
        if (settled) return
        this.value = value
        this.error = error
        settled = true
        callbacks.forEach { it() }
        callbacks.clear()
    }

    private fun whenSettled(callback: () -> Unit) {
        if (settled) callback() else callbacks.add(callback)
    }
}

fun <T> resolve(value: T): XPromise<T> = XPromise<T>().also { it.fulfill(value) }

fun <T> reject(error: YSError): XPromise<T> = XPromise<T>().also { it.fail(error) }
