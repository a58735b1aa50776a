/*
 * Puts the order details into an intent as a parcelable extra under one fixed key, and reads them
 * back from it.
 */
package com.yandex.pay.core.utils

import android.content.Intent
import com.yandex.pay.core.data.OrderDetails

/**
 * Carries the order details in the payment activity's intent.
 */
internal object StateRestoration {
    private const val KEY_ORDER_DETAILS = "yandexpay_order_details"

    fun saveOrderDetails(intent: Intent, orderDetails: OrderDetails) {
        intent.putExtra(KEY_ORDER_DETAILS, orderDetails)
    }

    /**
     * Returns null when the intent carries no such extra.
     */
    fun restoreOrderDetails(intent: Intent): OrderDetails? = intent.getParcelableExtra(KEY_ORDER_DETAILS)
}
