package com.yandex.xplat.yandex.pay

/**
 * The payment flow's configuration: the order, its ISO currency and country codes and the payment
 * methods offered, in order.
 */
class PaymentSheet(
    val order: Order,
    val currencyCode: String,
    val countryCode: String,
    val paymentMethods: MutableList<PaymentMethod>
)
