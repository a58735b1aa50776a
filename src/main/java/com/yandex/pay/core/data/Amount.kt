package com.yandex.pay.core.data

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize

/**
 * A price value represented as a string.
 */
@Parcelize
@JvmInline
public value class Amount private constructor(private val value: String) : Parcelable {
    /**
     * Returns the stored string exactly as given to from, with no formatting. It is internal, so
     * code outside this module cannot read the value back.
     */
    internal val xplat: String
        get() = value

    /**
     * from checks nothing, so an empty or non-numeric string is stored as is.
     */
    public companion object {
        /**
         * Creates an [Amount] instance from a string.
         */
        @JvmStatic
        public fun from(value: String): Amount = Amount(value)
    }
}
