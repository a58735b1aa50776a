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

    /**
     * Like [then], with [f] giving a promise whose outcome becomes the result's.
     */
    fun <R> flatThen(f: (T) -> XPromise<R>): XPromise<R> = then(f).flatten()

    /**
     * Like [catch], with [f] giving a promise whose outcome becomes the result's.
     */
    fun flatCatch(f: (YSError) -> XPromise<T>): XPromise<T> =
        next { value, error ->
            @Suppress("UNCHECKED_CAST")
            if (error != null) f(error) else resolve(value as T)
        }.flatten()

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

    /**
     * A promise may settle on a network thread while callbacks are added on another, so the state
     * is guarded; callbacks run outside the lock.
     */
    private fun settle(value: T?, error: YSError?) {
        val waiting = synchronized(this) {
            if (settled) return
            this.value = value
            this.error = error
            settled = true
            callbacks.toList().also { callbacks.clear() }
        }
        waiting.forEach { it() }
    }

    private fun whenSettled(callback: () -> Unit) {
        val now = synchronized(this) { settled.also { if (!it) callbacks.add(callback) } }
        if (now) callback()
    }
}

private fun <R> XPromise<XPromise<R>>.flatten(): XPromise<R> {
    val result = XPromise<R>()
    then { inner -> inner.then { result.fulfill(it) }.catch { result.fail(it) }; Unit }
        .catch { result.fail(it) }
    return result
}

fun <T> resolve(value: T): XPromise<T> = XPromise<T>().also { it.fulfill(value) }

fun <T> reject(error: YSError): XPromise<T> = XPromise<T>().also { it.fail(error) }
