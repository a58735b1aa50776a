/*
 * Packs a YandexPayResult into a result Intent and reads it back, both through the same extra key.
 */
package com.yandex.pay.core

import android.content.Intent

// result code returned by the payment Activity on completion
const val PAY_RESULT_CODE = 1
private const val RESULT_KEY = "result_key"

internal fun buildIntentWith(yandexPayResult: YandexPayResult): Intent {
    return Intent().putExtra(RESULT_KEY, yandexPayResult)
}

internal fun parseResultFrom(result: Intent?): YandexPayResult {
    // A null Intent or a missing extra gives an Internal failure, never null.
    return result?.getParcelableExtra(RESULT_KEY)
        ?: YandexPayResult.Failure.Internal("invalid intent parsing")
}
