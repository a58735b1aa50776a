/*
 * An immutable pair of two values of any types.
 */
package com.yandex.xplat.common

/**
 * As a data class it is compared, hashed and destructured by both values.
 */
data class YSPair<A, B>(val first: A, val second: B)
