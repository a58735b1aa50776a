/*
 * Map helpers: values copies into a new set, so duplicate values collapse; set returns the map for
 * chaining; and __forEach passes the value before the key.
 */
package com.yandex.xplat.common

public fun <K, V> Map<K, V>.values(): Set<V> {
    return this.values.toMutableSet()
}

public fun <K, V> MutableMap<K, V>.set(key: K, value: V): MutableMap<K, V> {
    this.put(key, value)
    return this
}

public fun <K, V> Map<K, V>.__forEach(callback: (V, K) -> Unit) {
    for (entry in this) {
        callback(entry.value, entry.key)
    }
}
