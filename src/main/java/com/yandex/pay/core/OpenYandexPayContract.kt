/*
 * Adapts the payment flow to the Activity Result API: OrderDetails become a launch Intent through
 * IntentBuilder, and the returned code and Intent are mapped to a YandexPayResult.
 */
package com.yandex.pay.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.pay.core.data.OrderDetails

class OpenYandexPayContract : ActivityResultContract<OrderDetails, YandexPayResult>() {

    override fun createIntent(context: Context, orderDetails: OrderDetails): Intent =
        IntentBuilder.create(context).setOrderDetails(orderDetails).build()


    override fun parseResult(resultCode: Int, resultIntent: Intent?): YandexPayResult =
        when (resultCode) {
            // Only this code reads the Intent; a cancel becomes Cancelled and any other code an
            // Internal failure.
            PAY_RESULT_CODE ->
                parseResultFrom(resultIntent)
            Activity.RESULT_CANCELED ->
                YandexPayResult.Cancelled
            else -> YandexPayResult.Failure.Internal("invalid result code")
        }

}
