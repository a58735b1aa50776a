package com.yandex.pay.core.data

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize

/**
 * A name that identifies the merchant gateway.
 */
@Parcelize
@JvmInline
public value class Gateway private constructor(internal val value: String) : Parcelable {

    /**
     * from stores the string unchecked, so an empty or blank gateway name is accepted as is.
     */
    public companion object {
        /**
         * Creates a [Gateway] instance from a string.
         */
        @JvmStatic
        public fun from(value: String): Gateway = Gateway(value)
    }
}
