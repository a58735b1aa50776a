package com.yandex.pay.core.data

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlinx.parcelize.Parcelize

/**
 * Card ID: a name that identifies the card.
 */
@Parcelize
@JvmInline
public value class CardID private constructor(internal val value: String) : Parcelable {

    public companion object {
        /**
         * Creates a [CardID] instance from a string.
         */
        public fun from(value: String): CardID = CardID(value)
    }
}
