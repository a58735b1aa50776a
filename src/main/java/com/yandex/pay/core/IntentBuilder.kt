/*
 * Builds the Intent that opens the main payment activity. The private constructor wraps the Intent
 * from ActivityRoutes, so callers start from create(). Either setOrderDetails overload stores the
 * details; the second one assembles them through the OrderDetails builder with default currency
 * and country codes. build() must come after one of them: it checks the details, adds launch
 * flags, stores the details in the Intent and returns that same Intent object.
 */
package com.yandex.pay.core

import android.content.Context
import android.content.Intent
import com.yandex.pay.core.data.CountryCode
import com.yandex.pay.core.data.CurrencyCode
import com.yandex.pay.core.data.Merchant
import com.yandex.pay.core.data.Order
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.data.PaymentMethod
import com.yandex.pay.core.navigation.ActivityRoutes
import com.yandex.pay.core.utils.StateRestoration

/**
 * Mutable builder-class for main Intent to obtain [OrderDetails].
 */
class IntentBuilder private constructor(private val intent: Intent) {

    /**
     * Null until a setOrderDetails overload runs; a later call replaces the earlier value.
     */
    private var orderDetails: OrderDetails? = null

    /**
     * Set [OrderDetails] to obtain.
     */
    fun setOrderDetails(value: OrderDetails) = apply { orderDetails = value }

    /**
     * Set [Merchant], [Order] and [PaymentMethod] - builds separate [OrderDetails]
     * object with [OrderDetails.paymentMethods] given.
     */
    fun setOrderDetails(
        merchant: Merchant,
        order: Order,
        paymentMethods: List<PaymentMethod>,
        currencyCode: CurrencyCode = OrderDetails.defaultCurrencyCode,
        countryCode: CountryCode = OrderDetails.defaultCountryCode
    ) = setOrderDetails(
        OrderDetails.builder()
            .setMerchant(merchant)
            .setOrder(order)
            .setCurrencyCode(currencyCode)
            .setCountryCode(countryCode)
            .setPaymentMethods(paymentMethods)
            .build()
    )

    /**
     * Build [Intent] to launch in context.
     */
    fun build(): Intent {
        // The local copy gives the save call below a non-null value, and missing details throw
        // instead of producing an Intent without them.
        val orderDetails = orderDetails
            ?: throw IllegalArgumentException("Order details must be provided to build Intent")
        // ORing keeps any flags already on the Intent; CLEAR_TOP together with SINGLE_TOP reuses a
        // running instance of the target activity instead of stacking another one.
        intent.flags = intent.flags or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        StateRestoration.saveOrderDetails(intent, orderDetails)
        return intent
    }

    companion object {

        internal fun create(context: Context) = IntentBuilder(ActivityRoutes.mainActivityIntent(context))
    }
}
