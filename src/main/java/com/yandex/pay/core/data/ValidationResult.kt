package com.yandex.pay.core.data

import androidx.annotation.StringRes
import com.yandex.pay.core.R

/**
 * The backend's verdict on an order: OK, or why it was refused (with a text for the user).
 */
public enum class ValidationResult(@StringRes internal val descriptionResourceID: Int?) {
    OK(null),
    INVALID_AMOUNT(R.string.yandexpay_validation_invalid_amount),
    INVALID_CURRENCY(R.string.yandexpay_validation_invalid_currency),
    INVALID_COUNTRY(R.string.yandexpay_validation_invalid_country),
    INVALID_MERCHANT(R.string.yandexpay_validation_invalid_merchant),
    AMOUNT_MISMATCH(R.string.yandexpay_validation_amount_mismatch),
    AMOUNT_LIMIT_EXCEEDED(R.string.yandexpay_validation_amount_limit_exceeded),
}
