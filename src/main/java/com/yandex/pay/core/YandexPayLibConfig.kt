package com.yandex.pay.core

import com.yandex.pay.core.data.Merchant

/**
 * Settings given once to [YandexPayLib.initialize].
 */
public data class YandexPayLibConfig(
    val merchantDetails: Merchant,
    val logging: Boolean = false,
    val locale: YandexPayLocale = YandexPayLocale.SYSTEM,
)
