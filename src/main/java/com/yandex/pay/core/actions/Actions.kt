/*
 * The actions a payment sheet's store dispatches, grouped by concern into sealed classes: sign-in,
 * the sheet's general flow, order validation, the session and the user's cards. Handlers can match
 * a whole group with when. Actions without data are objects, so every dispatch of one is the same
 * instance.
 */
package com.yandex.pay.core.actions

import com.yandex.pay.core.data.CardID
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.data.UserCard

internal sealed class AuthorizationAction : Action {
    object InvalidateStoredToken : AuthorizationAction()
    object Authorize : AuthorizationAction()
}

internal sealed class GeneralActions : Action {
    object KickOff : GeneralActions()
    class ConfirmOrderDetailsValidated(val orderDetails: OrderDetails) : GeneralActions()
    /**
     * Carries either a Fatal error, which ends the sheet, or a Recoverable one with an optional
     * retry action.
     */
    class SetError(val error: ErrorType) : GeneralActions()
    object ResetLoading : GeneralActions()
}

internal sealed class PaymentAction : Action {
    class Validate(val orderDetails: OrderDetails) : PaymentAction()
}

internal sealed class SessionAction : Action {
    object StartSession : SessionAction()
    object CloseSession : SessionAction()
}

internal sealed class UserCardsAction : Action {
    class CardsLoaded(val items: List<UserCard>) : UserCardsAction()
    /**
     * selectedIndex is a position in cards, so it is expected to be below cards.size.
     */
    class CardsLoadedWithSelection(val cards: List<UserCard>, val selectedIndex: Int) : UserCardsAction()
    class SetDefault(val cardId: CardID) : UserCardsAction()
    class StartNewCardBinding(val fromCardsList: Boolean) : UserCardsAction()
    class Require3DS(val uri: String) : UserCardsAction()
    /**
     * Carries two flags: whether the 3-DS page was shown, and whether it succeeded.
     */
    class Hide3DS(val wasShown: Boolean, val success: Boolean) : UserCardsAction()
    object CompleteCardBinding : UserCardsAction()
    object FetchCard : UserCardsAction()
    object FetchCardFinished : UserCardsAction()

    /**
     * Loads the user's cards; afterBinding marks a reload after a new card was bound.
     */
    class GetCards(val afterBinding: Boolean) : UserCardsAction()
}
