/*
 * List helpers that each make one pass over the receiver. map and filter fill a new ArrayList,
 * join delegates to joinToString, reduce folds from the caller's seed, and sort reorders the
 * receiver itself.
 */
package com.yandex.xplat.common

internal inline fun <T, R> List<T>.map(transform: (T) -> R) : List<R> {
    val destination = ArrayList<R>()
    for (item in this) {
        destination.add(transform(item))
    }
    return destination
}

internal inline fun <T> Iterable<T>.filter(predicate: (T) -> Boolean): List<T> {
    val destination = ArrayList<T>()
    for (element in this) if (predicate(element)) destination.add(element)
    return destination
}

internal fun List<String>.join(separator: String): String {
    return this.joinToString(separator)
}

/**
 * The seed comes last, and an empty list returns the seed instead of throwing as the standard
 * reduce does.
 */
internal fun <T, R> List<T>.reduce(f: (R, T) -> R, seed: R): R {
    var acc = seed
    for (item in this) {
        acc = f(acc, item)
    }
    return acc
}

// Sorts the list in place and returns the same list
internal fun <T> MutableList<T>.sort(comparator: (T, T) -> Int): MutableList<T> {
    this.sortWith(Comparator { a, b -> comparator(a, b) })
    return this
}
