/*
 * Builds the explicit intent that starts the payment sheet activity from any context.
 */
package com.yandex.pay.core.navigation

import android.content.Context
import android.content.Intent
import com.yandex.pay.core.ui.YandexPayActivity

internal object ActivityRoutes {
    fun mainActivityIntent(context: Context): Intent = Intent(context, YandexPayActivity::class.java)
}
