package com.yandex.pay.core.data

/**
 * A card bound to the user's account.
 */
internal data class UserCard(
    val id: CardID,
    val last4Digits: String,
    val cardNetwork: CardNetwork,
)
