package com.yandex.pay.core.storage

/**
 * One stored value; null when none is stored.
 */
public interface Storage<T> {
    public fun load(): T?

    /**
     * Null removes the stored value.
     */
    public fun save(value: T?)
}
