/*
 * Runs before an action is passed on. When cards load, it turns the list into one with a selected
 * index taken from CurrentCardChanger. On SetDefault, it tells the changer which card in the
 * current state was chosen. All other actions pass through unchanged.
 */
package com.yandex.pay.core.middleware

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.data.CardID
import com.yandex.pay.core.data.UserCard
import com.yandex.pay.core.infra.Dispatch
import com.yandex.pay.core.infra.Middleware
import com.yandex.pay.core.infra.Next
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.state.UserCardsState
import com.yandex.pay.core.storage.CurrentCardChanger

/**
 * Middleware for [UserCardsState]
 * Used for manage [CurrentCardChanger]
 */
class CurrentCardMiddleware(
    private val currentCardChanger: CurrentCardChanger
) : Middleware {

    override fun handle(state: AppState, action: Action, next: Next, dispatch: Dispatch): Action {
        // If the changer returns a null id, or an id that is not in the list, the selected index
        // falls back to 0. For example, ids [a, b] with b returned give index 1.
        val newAction = when (action) {
            is UserCardsAction.CardsLoaded -> UserCardsAction.CardsLoadedWithSelection(
                cards = action.items,
                selectedIndex = findUserCardIndex(
                    items = action.items,
                    cardId = currentCardChanger.change(action.items)
                ) ?: 0
            )
            is UserCardsAction.SetDefault -> {
                val card = state.userCards.value?.let { userCards ->
                    userCards.cards?.firstOrNull { card -> card.id == action.cardId }
                }
                // The card is null when no cards are loaded or none matches the id. The changer
                // still receives that null, and the original action continues unchanged.
                currentCardChanger.changeTo(card)
                action
            }
            else -> action
        }
        return next(state, newAction)
    }

    private fun findUserCardIndex(items: List<UserCard>, cardId: CardID?): Int? {
        return cardId
            ?.takeIf { currentCard -> items.isNotEmpty() }
            ?.let { currentCard ->
                items.indexOfFirst { card ->
                    card.id == currentCard
                }
            }
            ?.takeIf { index -> index != -1 }
    }
}
