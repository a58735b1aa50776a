/*
 * Builds a library exception either around an existing throwable or from an error code's localized
 * description.
 */
package com.yandex.pay.core.utils

import android.content.res.Resources
import com.yandex.pay.core.data.Error

internal class YandexPayLibException(message: String?, inner: Throwable?) :
    Exception(message, inner) {

    companion object {
        fun from(error: Throwable): YandexPayLibException =
            YandexPayLibException(error.message, error)

        /**
         * Yields null when the code has no description resource, so callers must handle that case;
         * no cause is attached.
         */
        fun from(error: Error, resources: Resources): YandexPayLibException? {
            val messageRes =
                error.code.descriptionResourceID ?: return null
            return YandexPayLibException(
                resources.getString(messageRes),
                null
            )
        }
    }
}
