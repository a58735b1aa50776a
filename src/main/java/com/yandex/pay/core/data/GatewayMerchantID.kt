package com.yandex.pay.core.data

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize

/**
 * An identifier of the merchant at the gateway.
 */
@Parcelize
@JvmInline
public value class GatewayMerchantID private constructor(internal val value: String) : Parcelable {
    /**
     * The identifier is stored exactly as passed. No trimming, format check or emptiness check
     * happens here.
     */
    public companion object {
        /**
         * Creates a [GatewayMerchantID] instance from a string.
         */
        @JvmStatic
        public fun from(value: String): GatewayMerchantID = GatewayMerchantID(value)
    }
}
