package com.yandex.pay.core.models.metrica

import com.yandex.pay.core.data.resources.ResourceProvider
import com.yandex.pay.core.extensions.isDarkMode
import com.yandex.pay.core.ui.YandexPayButton
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayButtonSizeRange

/** The colour scheme as the analytics events name it; BY_THEME tells which theme it followed. */
internal fun YandexPayButton.ColorScheme.toAnalytics(resourceProvider: ResourceProvider): String = when (this) {
    YandexPayButton.ColorScheme.LIGHT -> "light"
    YandexPayButton.ColorScheme.DARK -> "dark"
    YandexPayButton.ColorScheme.BY_THEME -> if (resourceProvider.isDarkMode) "by_theme_dark" else "by_theme_light"
}

internal fun YandexPayButtonSizeRange.toAnalytics(): String = name.lowercase()
