package com.yandex.pay.core.utils

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

internal object Formatter {

    /**
     * Formats a decimal amount string ("1234.50") as a price in the currency, for the locale.
     */
    class PriceFormatter(currency: Currency, locale: Locale) {
        private val format = NumberFormat.getCurrencyInstance(locale).apply { this.currency = currency }

        fun format(amount: String): String = format.format(BigDecimal(amount))
    }
}
