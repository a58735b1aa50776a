/*
 * The payment token, written to a parcel by hand as its single string.
 */
package com.yandex.pay.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The token the merchant's backend charges the payment with.
 */
public data class PaymentToken internal constructor(val value: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR, the name Parcelable requires for the static creator.
     */
    public companion object CREATOR : Parcelable.Creator<PaymentToken> {
        /**
         * Reads back the one string that writeToParcel wrote; the !! throws if that string is
         * null.
         */
        override fun createFromParcel(parcel: Parcel): PaymentToken = PaymentToken(parcel.readString()!!)

        override fun newArray(size: Int): Array<PaymentToken?> = arrayOfNulls(size)
    }
}
