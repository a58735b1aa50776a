package com.yandex.pay.core.utils

import android.content.Context
import java.util.Locale

/**
 * The first locale of the context's configuration.
 */
internal fun Context.getCurrentLocale(): Locale = resources.configuration.locales[0]
