package com.yandex.pay.core

/**
 * Language of the button's texts and logo: the device's, or fixed Russian or English.
 */
public enum class YandexPayLocale {
    SYSTEM,
    RU,
    EN,
}
