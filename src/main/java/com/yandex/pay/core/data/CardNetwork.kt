/*
 * Maps the library's card networks one-to-one onto the xplat CardNetworks values, in both
 * directions.
 */
package com.yandex.pay.core.data

import com.yandex.xplat.yandex.pay.CardNetworks

/**
 * A card's payment network.
 */
public enum class CardNetwork(private val xplat: CardNetworks) {
    AMEX(CardNetworks.amex),
    JCB(CardNetworks.jcb),
    MAESTRO(CardNetworks.maestro),
    MASTERCARD(CardNetworks.mastercard),
    MIR(CardNetworks.mir),
    UNIONPAY(CardNetworks.unionPay),
    VISA(CardNetworks.visa);

    internal fun getXplat(): CardNetworks = xplat

    public companion object {
        /**
         * Throws NoSuchElementException for an xplat network that no constant maps to.
         */
        public fun from(xplat: CardNetworks): CardNetwork = values().first { it.xplat == xplat }
    }
}
