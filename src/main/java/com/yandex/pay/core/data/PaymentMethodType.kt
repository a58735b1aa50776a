/*
 * Maps the one payment method kind, card, to and from the xplat type.
 */
package com.yandex.pay.core.data

import com.yandex.xplat.yandex.pay.PaymentMethodTypes

/**
 * The kind of a payment method.
 */
public enum class PaymentMethodType(private val xplat: PaymentMethodTypes) {
    CARD(PaymentMethodTypes.card);

    internal fun getXplat(): PaymentMethodTypes = xplat

    public companion object {
        /**
         * Throws NoSuchElementException for any xplat type other than card.
         */
        public fun from(xplat: PaymentMethodTypes): PaymentMethodType = values().first { it.xplat == xplat }
    }
}
