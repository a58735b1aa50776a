package com.yandex.pay.core.data

/**
 * The card the pay button shows: its last four digits and network.
 */
internal data class LastUsedCard(
    val last4Digits: String,
    val network: CardNetwork,
)
