/*
 * Models the outcome of a payment request as a sealed hierarchy of Parcelable variants: a success
 * with token and card details, a validation or internal failure, or a cancellation. Each variant
 * writes its fields to a Parcel, and its CREATOR reads them back in the same order, so the write
 * and read sequences must change together. Enum fields travel as their names and come back through
 * valueOf, which throws on a name the enum no longer has.
 */
package com.yandex.pay.core

import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.core.data.CardNetwork
import com.yandex.pay.core.data.PaymentMethodType
import com.yandex.pay.core.data.PaymentToken
import com.yandex.pay.core.data.ValidationResult

sealed interface YandexPayResult : Parcelable {

    /**
     * The internal constructor lets only this module build a Success; other code gets one back
     * through CREATOR.
     */
    data class Success internal constructor(
        val paymentToken: PaymentToken,
        val paymentMethodType: PaymentMethodType,
        val lastFourDigits: String?,
        val cardNetwork: CardNetwork?,
    ) : YandexPayResult {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Write order is token, method type name, last four digits, then the network flag and
            // name, mirroring the reads in createFromParcel.
            paymentToken.writeToParcel(parcel, flags)
            parcel.writeString(paymentMethodType.name)
            // Parcel strings may be null and read back as null, so lastFourDigits needs no
            // presence flag.
            parcel.writeString(lastFourDigits)
            // Presence flag precedes the optional card network name
            if (cardNetwork == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(cardNetwork.name)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Success> {

            override fun createFromParcel(parcel: Parcel): Success {
                return Success(
                    paymentToken = PaymentToken.CREATOR.createFromParcel(parcel),
                    paymentMethodType = PaymentMethodType.valueOf(parcel.readString()!!),
                    lastFourDigits = parcel.readString(),
                    cardNetwork = if (parcel.readInt() == 0) null else CardNetwork.valueOf(parcel.readString()!!),
                )
            }

            override fun newArray(size: Int): Array<out Success?> {
                return arrayOfNulls(size)
            }
        }
    }

    sealed interface Failure : YandexPayResult {

        data class Validation(
            val details: ValidationResult,
        ) : Failure {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(details.name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Validation> {
                override fun createFromParcel(parcel: Parcel): Validation {
                    // Restores the enum from the name written by writeToParcel.
                    return Validation(details = ValidationResult.valueOf(parcel.readString()!!))
                }

                override fun newArray(size: Int): Array<out Validation?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class Internal(
            val message: String,
        ) : Failure {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(message)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Internal> {
                override fun createFromParcel(parcel: Parcel): Internal {
                    // The message is non-null when written, so the !! holds for parcels written by
                    // writeToParcel.
                    return Internal(message = parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<out Internal?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    object Cancelled : YandexPayResult {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Cancelled has no state, so this int is a placeholder. createFromParcel reads and
            // discards it, keeping reads in step with writes.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Cancelled> {
            override fun createFromParcel(parcel: Parcel): Cancelled {
                parcel.readInt()
                // Returns the singleton, so identity comparisons with Cancelled still hold after
                // unparcelling.
                return Cancelled
            }

            override fun newArray(size: Int): Array<out Cancelled?> {
                return arrayOfNulls(size)
            }
        }
    }
}
