package com.yandex.pay.core.ui.views.ypaybutton

/**
 * Width classes of the pay button; see YandexPayButton for the bounds.
 */
internal enum class YandexPayButtonSizeRange {
    SMALL,
    MEDIUM,
    LARGE,
}
