package com.yandex.pay.core.data

/**
 * ISO 4217 currency of an order; toString() gives the code.
 */
public enum class CurrencyCode {
    RUB,
    USD,
    EUR;

    /** The xplat form is the code itself. */
    internal fun getXplat(): String = name
}
