/*
 * Runs order validation as a step in the middleware chain, passing every action other than
 * PaymentAction.Validate to next. Validation goes to the payment repository, and the callback
 * turns the outcome into dispatched actions. An OK result confirms the order details and requests
 * the cards. Any other result, or an exception, becomes an error state or a reauthorization
 * sequence.
 */
package com.yandex.pay.core.middleware

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.AuthorizationAction
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.actions.PaymentAction
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.data.Error
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.data.ValidationResult
import com.yandex.pay.core.data.repository.PaymentRepository
import com.yandex.pay.core.infra.Dispatch
import com.yandex.pay.core.infra.Middleware
import com.yandex.pay.core.infra.Next
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.utils.AuthorizationException
import com.yandex.pay.core.utils.ErrorDescriptor
import com.yandex.pay.core.utils.ValidationException

internal class PaymentsMiddleware(
    private val paymentRepository: PaymentRepository
) : Middleware {

    override fun handle(
        state: AppState,
        action: Action,
        next: Next,
        dispatch: Dispatch
    ): Action {
        return when (action) {
            is PaymentAction.Validate -> {
                paymentRepository.validate(action.orderDetails) { result ->
                    handleValidationResult(result, dispatch, action)
                }
                // Validate is returned without calling next, so later middleware never receive it;
                // its outcome arrives only through the repository callback.
                action
            }
            else -> next(state, action)
        }
    }

    private fun handleValidationResult(
        result: Result<ValidationResult>,
        dispatch: Dispatch,
        action: PaymentAction.Validate
    ) {
        // A success whose ValidationResult is not OK still counts as a failure: it is wrapped in a
        // ValidationException and ends as a Fatal error.
        if (result.isSuccess) {
            val success = result.getOrNull()!!
            if (success == ValidationResult.OK) {
                dispatch(GeneralActions.ConfirmOrderDetailsValidated(action.orderDetails))
                dispatch(UserCardsAction.GetCards(false))
            } else {
                handleError(ValidationException(success), dispatch)
            }
        }
        // exceptionOrNull is null on success, so only one of the two branches runs for a result.
        result.exceptionOrNull()?.let { error ->
            handleError(error, dispatch)
        }
    }

    /**
     * An AuthorizationException triggers reauthorization, a ValidationException becomes a Fatal
     * error holding its ValidationResult, and anything else becomes a Recoverable error built from
     * the exception's localized message.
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
                        ErrorDescriptor(error.localizedMessage),
                        null
                    )
                )
            )
        }
    }

    private fun reauthorize(dispatch: Dispatch) {
        dispatch(AuthorizationAction.InvalidateStoredToken)
        dispatch(AuthorizationAction.Authorize)
        dispatch(GeneralActions.ResetLoading)
    }
}
