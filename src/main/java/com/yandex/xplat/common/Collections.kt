/*
 * Offers a static helper that transforms each list element and keeps only non-null results, in
 * input order.
 */
package com.yandex.xplat.common

open class Collections {
    companion object {
        @JvmStatic
        inline fun <T, R : Any> mapNotNull(array: List<T>, transform: (T) -> R?): MutableList<R> {
            val result = mutableListOf<R>()
            for (element in array) {
                val newValue = transform(element)
                // Nulls are dropped, so mapping [1, 2, 3] with odd-or-null yields [1, 3].
                if (newValue != null) {
                    result.add(newValue)
                }
            }
            return result
        }
    }
}
