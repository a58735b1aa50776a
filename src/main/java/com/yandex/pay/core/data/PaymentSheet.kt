package com.yandex.pay.core.data

import com.yandex.xplat.yandex.pay.PaymentSheet as XplatPaymentSheet

/**
 * YaPay Payment Sheet configures payment flow, including order data and payment methods.
 */
public class PaymentSheet(
    private val order: Order,
    private val currencyCode: CurrencyCode,
    private val countryCode: CountryCode,
    private val paymentMethods: List<PaymentMethod>
) {

    /**
     * Payment methods are converted in list order into a new mutable list, so the xplat sheet
     * never shares this sheet's list.
     */
    internal fun getXplat(): XplatPaymentSheet = XplatPaymentSheet(
        order.getXplat(),
        currencyCode.getXplat(),
        countryCode.getXplat(),
        paymentMethods.map { it.getXplat() }.toMutableList()
    )
}
