/*
 * Each known action sets one or two LiveData values directly. GetCards turns loading on, and
 * SetError, ResetLoading and CardsLoadedWithSelection turn it off. Any other action does nothing.
 */
package com.yandex.pay.core.state

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.AuthorizationAction
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.navigation.Screen
import com.yandex.pay.core.storage.Storage
import com.yandex.pay.core.ui.fragments.AuthorizationFragment

/**
 * The end of the store's chain: writes what the actions that reach it mean into [AppState]. The
 * two sign-in actions drop the stored token and open the sign-in screen.
 */
internal class AppReducer(
    private val router: Router,
    private val tokenStorage: Storage<OAuthToken>,
) : (AppState, Action) -> Unit {

    override fun invoke(state: AppState, action: Action) {
        when (action) {
            is GeneralActions.ConfirmOrderDetailsValidated -> state.orderDetails.value = action.orderDetails
            is GeneralActions.SetError -> {
                // Setting the error also ends loading, so a failed request does not leave loading
                // true.
                state.error.value = action.error
                state.loading.value = false
            }
            is GeneralActions.ResetLoading -> state.loading.value = false
            is UserCardsAction.GetCards -> state.loading.value = true
            is UserCardsAction.CardsLoadedWithSelection -> {
                // selectedIndex is stored as sent; UserCardsState.selected yields null when the
                // index is out of range.
                state.userCards.value = UserCardsState(action.cards, action.selectedIndex)
                state.loading.value = false
            }
            is UserCardsAction.SetDefault -> state.userCards.value?.let { cards ->
                val index = cards.cards.orEmpty().indexOfFirst { it.id == action.cardId }
                // An id not in the list leaves the selection unchanged, and with no userCards
                // value at all the action is ignored.
                if (index >= 0) state.userCards.value = cards.copy(selectedIndex = index)
            }
            is AuthorizationAction.InvalidateStoredToken -> tokenStorage.save(null)
            is AuthorizationAction.Authorize ->
                router.newRoot(Screen.Authorization(AuthorizationFragment.StartOptions.AUTHORIZATION))
            else -> Unit
        }
    }
}
