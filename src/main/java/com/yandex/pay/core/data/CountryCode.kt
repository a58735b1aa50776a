package com.yandex.pay.core.data

/**
 * ISO 3166-1 alpha-2 country of an order.
 */
public enum class CountryCode {
    RU,
    US;

    /** The xplat form is the code itself. */
    internal fun getXplat(): String = name
}
