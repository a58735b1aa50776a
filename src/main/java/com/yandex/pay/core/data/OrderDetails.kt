/*
 * Holds what a payment sheet is opened for and assembles it step by step. The Builder starts with
 * currency RUB, country RU and no payment methods. Each setter returns the same builder for
 * chaining. build throws IllegalArgumentException if merchant or order was never set. Being
 * Parcelable, the details can travel in a Bundle.
 */
package com.yandex.pay.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the payment sheet is opened for: merchant, order, currency, country and the accepted
 * payment methods. Made with [builder].
 */
@Parcelize
public class OrderDetails internal constructor(
    public val merchant: Merchant,
    public val order: Order,
    public val currencyCode: CurrencyCode,
    public val countryCode: CountryCode,
    public val paymentMethods: List<PaymentMethod>,
) : Parcelable {

    /**
     * The constructor is internal, so outside code gets a Builder only from
     * OrderDetails.builder().
     */
    public class Builder internal constructor() {
        private var merchant: Merchant? = null
        private var order: Order? = null
        private var currencyCode = defaultCurrencyCode
        private var countryCode = defaultCountryCode
        private var paymentMethods: List<PaymentMethod> = emptyList()

        public fun setMerchant(value: Merchant): Builder = apply { merchant = value }
        public fun setOrder(value: Order): Builder = apply { order = value }
        public fun setCurrencyCode(value: CurrencyCode): Builder = apply { currencyCode = value }
        public fun setCountryCode(value: CountryCode): Builder = apply { countryCode = value }
        public fun setPaymentMethods(value: List<PaymentMethod>): Builder = apply { paymentMethods = value }

        /** Merchant and order are required. */
        public fun build(): OrderDetails = OrderDetails(
            requireNotNull(merchant) { "merchant" },
            requireNotNull(order) { "order" },
            currencyCode,
            countryCode,
            paymentMethods,
        )
    }

    /**
     * These are the defaults a new Builder starts from.
     */
    public companion object {
        public val defaultCurrencyCode: CurrencyCode = CurrencyCode.RUB
        public val defaultCountryCode: CountryCode = CountryCode.RU

        /**
         * Lets Java call OrderDetails.builder() without going through Companion.
         */
        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
