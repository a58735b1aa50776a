/*
 * Drives card binding and the card list through the middleware chain. Starting a new binding,
 * requiring 3DS and hiding 3DS are logged or routed and then returned without calling next.
 * Completion and fetch-progress actions are logged and passed on. GetCards starts a repository
 * fetch whose callback dispatches CardsLoaded or error actions, and the action itself is also
 * passed on. Errors are mapped the same way as in payment validation.
 */
package com.yandex.pay.core.middleware

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.AuthorizationAction
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.data.Error
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.data.repository.UserCardsRepository
import com.yandex.pay.core.events.Event
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.infra.Dispatch
import com.yandex.pay.core.infra.Middleware
import com.yandex.pay.core.infra.Next
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.navigation.Screen
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.utils.AuthorizationException
import com.yandex.pay.core.utils.ErrorDescriptor
import com.yandex.pay.core.utils.ValidationException

internal class UserCardsMiddleware(
    private val metrica: YPayMetrica,
    private val router: Router,
    private val userCardsRepository: UserCardsRepository
) : Middleware {

    override fun handle(
        state: AppState,
        action: Action,
        next: Next,
        dispatch: Dispatch
    ): Action {
        return when (action) {
            is UserCardsAction.StartNewCardBinding -> {
                metrica.log(Event.NewCardBindingStarted(action.fromCardsList))
                router.navigateTo(Screen.NewCardNumberBinding)
                action
            }

            is UserCardsAction.Require3DS -> {
                metrica.log(Event.NewCardBinding3DSRequired)
                router.navigateTo(Screen.Confirm3DS(action.uri))
                action
            }

            is UserCardsAction.Hide3DS -> {
                hide3DS(action)
                action
            }

            is UserCardsAction.CompleteCardBinding -> {
                metrica.log(Event.NewCardBindingComplete)
                next(state, action)
            }

            is UserCardsAction.FetchCard -> {
                metrica.log(Event.FetchCard)
                next(state, action)
            }

            is UserCardsAction.FetchCardFinished -> {
                metrica.log(Event.FetchCardFinished)
                next(state, action)
            }

            is UserCardsAction.GetCards -> {
                // On success the callback dispatches CardsLoaded with the non-null list; on
                // failure exceptionOrNull is non-null instead, so exactly one path runs for each
                // result.
                userCardsRepository.getCards { result ->
                    if (result.isSuccess) {
                        dispatch(UserCardsAction.CardsLoaded(result.getOrNull()!!))
                    }
                    result.exceptionOrNull()?.let { error ->
                        handleError(error, dispatch)
                    }
                }
                // Unlike the navigation actions, GetCards still reaches next after the fetch is
                // started, so later middleware see it too.
                next(state, action)
            }

            else -> {
                next(state, action)
            }
        }
    }

    /**
     * Does nothing when the 3DS screen was never shown. Otherwise a success goes back to the cards
     * screen, and a failure steps back one screen.
     */
    private fun hide3DS(action: UserCardsAction.Hide3DS) {
        if (action.wasShown) {
            if (action.success) {
                // A successful 3DS confirmation returns the user to the cards list
                router.goBackTo(Screen.GetCards)
            } else {
                router.goBack()
            }
        }
    }

    /**
     * An AuthorizationException leads to reauthorization, a ValidationException becomes a Fatal
     * error with its ValidationResult, and any other failure becomes a Recoverable error built
     * from its localized message.
     */
    private fun handleError(error: Throwable, dispatch: Dispatch) {
        when (error) {
            is AuthorizationException -> reauthorize(dispatch)
            is ValidationException -> dispatch(
                GeneralActions.SetError(ErrorType.Fatal(Error(error.validationResult)))
            )
            else -> dispatch(
                GeneralActions.SetError(
                    ErrorType.Recoverable(
                        ErrorDescriptor(
                            error.localizedMessage
                        ),
                        null
                    )
                )
            )
        }
    }

    /**
     * The stored token is invalidated before a new authorization is requested, and loading is
     * reset last.
     */
    private fun reauthorize(dispatch: Dispatch) {
        dispatch(AuthorizationAction.InvalidateStoredToken)
        dispatch(AuthorizationAction.Authorize)
        dispatch(GeneralActions.ResetLoading)
    }
}
