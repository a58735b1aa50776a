package com.yandex.pay.core.storage

import android.content.SharedPreferences
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.data.CardID
import com.yandex.pay.core.data.LastUsedCard
import com.yandex.pay.core.data.UserCard

/**
 * Remembers the card the user pays with, and shows it on the pay buttons
 * ([YandexPayLib.lastUsedCard]).
 */
public class CurrentCardChanger internal constructor(private val prefs: SharedPreferences) {

    /**
     * Keeps the remembered card if it is still among cards, else takes the first; returns its id
     * (null for no cards).
     */
    internal fun change(cards: List<UserCard>): CardID? {
        val stored = prefs.getString(KEY_CARD_ID, null)
        val card = cards.firstOrNull { it.id.value == stored } ?: cards.firstOrNull()
        changeTo(card)
        return card?.id
    }

    /** Null forgets the card. */
    internal fun changeTo(card: UserCard?) {
        prefs.edit().apply {
            if (card == null) remove(KEY_CARD_ID) else putString(KEY_CARD_ID, card.id.value)
        }.apply()
        YandexPayLib.instance.lastUsedCard.postValue(card?.let { LastUsedCard(it.last4Digits, it.cardNetwork) })
    }

    private companion object {
        const val KEY_CARD_ID = "current_card_id"
    }
}
