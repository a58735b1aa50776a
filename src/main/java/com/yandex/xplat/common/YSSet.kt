/*
 * Wraps a mutable set and exposes it for reading and iteration. The primary constructor keeps the
 * given set itself, so later outside changes show through. The Iterable constructor copies into a
 * new set first.
 */
package com.yandex.xplat.common

public class YSSet<T>(values: MutableSet<T> = mutableSetOf()) {

    private val mutableValues: MutableSet<T> = values

    public constructor(iterable: Iterable<T>) : this(iterable.toMutableSet())

    public val values: Set<T>
        get() {
            return this.mutableValues
        }

    public val size: Int
        get() {
            return mutableValues.size
        }

    /**
     * Returns the live backing set, not a snapshot, and adding a duplicate leaves it unchanged.
     */
    public fun add(value: T): Set<T> {
        mutableValues.add(value)
        return mutableValues
    }

    public fun has(value: T): Boolean {
        return mutableValues.contains(value)
    }

    public fun values(): Iterable<T> {
        return this.mutableValues
    }

    public fun forEach(action: (T) -> Unit) {
        for (value in this.values()) {
            action(value)
        }
    }
}
