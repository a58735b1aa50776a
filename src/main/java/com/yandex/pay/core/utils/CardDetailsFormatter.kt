/*
 * Builds the card texts and network logo ids from Android resources. The Context value passed in
 * picks between the list's number mask and the button's shorter one. Both network lookups use
 * exhaustive whens over CardNetwork, so a new network needs a branch in each.
 */
package com.yandex.pay.core.utils

import android.content.res.Resources
import androidx.annotation.DrawableRes
import com.yandex.pay.core.R
import com.yandex.pay.core.data.CardNetwork

/**
 * Card texts and network logos; the pay button shows a shorter number mask than the card list.
 */
internal class CardDetailsFormatter(private val context: Context) {

    /**
     * This nested enum shadows Android's Context inside this class, so the constructor parameter
     * is one of these two values.
     */
    enum class Context { CARD_LIST_ITEM, PAY_BUTTON }

    /**
     * The last four digits are the format argument of whichever mask is chosen. PAY_BUTTON takes
     * the short string, and every other value takes the full one.
     */
    fun getCardNumberTitle(resources: Resources, last4Digits: String): String = resources.getString(
        if (context == Context.PAY_BUTTON) R.string.yandexpay_card_number_short else R.string.yandexpay_card_number_full,
        last4Digits,
    )

    /**
     * The dark-theme logos are outlined so they stand out on a dark background.
     */
    @DrawableRes
    fun getCardNetworkImage(networkCode: CardNetwork, isDarkTheme: Boolean): Int = when (networkCode) {
        // Every network has a light and a dark drawable, and isDarkTheme alone picks between them.
        CardNetwork.AMEX -> if (isDarkTheme) R.drawable.yandexpay_ic_network_amex_dark else R.drawable.yandexpay_ic_network_amex_light
        CardNetwork.JCB -> if (isDarkTheme) R.drawable.yandexpay_ic_network_jcb_dark else R.drawable.yandexpay_ic_network_jcb_light
        CardNetwork.MAESTRO -> if (isDarkTheme) R.drawable.yandexpay_ic_network_maestro_dark else R.drawable.yandexpay_ic_network_maestro_light
        CardNetwork.MASTERCARD -> if (isDarkTheme) R.drawable.yandexpay_ic_network_mastercard_dark else R.drawable.yandexpay_ic_network_mastercard_light
        CardNetwork.MIR -> if (isDarkTheme) R.drawable.yandexpay_ic_network_mir_dark else R.drawable.yandexpay_ic_network_mir_light
        CardNetwork.UNIONPAY -> if (isDarkTheme) R.drawable.yandexpay_ic_network_unionpay_dark else R.drawable.yandexpay_ic_network_unionpay_light
        CardNetwork.VISA -> if (isDarkTheme) R.drawable.yandexpay_ic_network_visa_dark else R.drawable.yandexpay_ic_network_visa_light
    }

    /**
     * These are the networks' display names, read from resources in the current locale.
     */
    fun getCardNetworkName(resources: Resources, network: CardNetwork): String = resources.getString(
        when (network) {
            CardNetwork.AMEX -> R.string.yandexpay_network_amex
            CardNetwork.JCB -> R.string.yandexpay_network_jcb
            CardNetwork.MAESTRO -> R.string.yandexpay_network_maestro
            CardNetwork.MASTERCARD -> R.string.yandexpay_network_mastercard
            CardNetwork.MIR -> R.string.yandexpay_network_mir
            CardNetwork.UNIONPAY -> R.string.yandexpay_network_unionpay
            CardNetwork.VISA -> R.string.yandexpay_network_visa
        }
    )
}
