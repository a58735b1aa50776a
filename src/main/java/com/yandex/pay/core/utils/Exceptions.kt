package com.yandex.pay.core.utils

import com.yandex.pay.core.data.ValidationResult

/** The backend refused the stored OAuth token (or none is stored). */
internal class AuthorizationException(message: String? = null) : Exception(message)

/** The backend found the order invalid. */
internal class ValidationException(val validationResult: ValidationResult) : Exception(validationResult.name)

/** The text of an error that the user may retry after. */
internal class ErrorDescriptor(val message: String?)
