package com.yandex.pay.core.data

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.utils.ErrorDescriptor

/** An error that ends the payment sheet. */
internal class Error(val code: ValidationResult)

internal sealed class ErrorType {
    /** Ends the payment sheet with a failure. */
    class Fatal(val error: Error) : ErrorType()

    /** Shown on the current screen; retry, when set, is dispatched to try again. */
    class Recoverable(val descriptor: ErrorDescriptor, val retry: Action?) : ErrorType()
}
