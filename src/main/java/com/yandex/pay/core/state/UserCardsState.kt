package com.yandex.pay.core.state

import com.yandex.pay.core.data.UserCard

/**
 * The user's cards and the one chosen for payment.
 */
internal data class UserCardsState(
    val cards: List<UserCard>?,
    val selectedIndex: Int,
) {
    val selected: UserCard? get() = cards?.getOrNull(selectedIndex)
}
