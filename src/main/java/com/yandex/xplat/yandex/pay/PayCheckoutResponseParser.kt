/*
 * Reads the "data" object of a checkout response into a PayCheckoutResponse. Status and code come
 * from the base response given at construction.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

internal class PayCheckoutResponseParser(private val baseResponse: BaseNetworkResponse):
    (JSONItem) -> PayCheckoutResponse {
    override fun invoke(item: JSONItem): PayCheckoutResponse {

        // Token, payment_method_info and type are read with the try accessors as required fields.
        // card_last4 and card_network use getString and may be null.
        val data = item.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem()

        val paymentToken = data.tryGetString("payment_token")

        val paymentMethodData = data.tryGet("payment_method_info").tryCastAsMapJSONItem()

        val methodTypeString = paymentMethodData.tryGetString("type")
        // The !! throws if the type string maps to no known payment method type.
        val methodType = paymentMethodTypeFromString(methodTypeString)!!

        val lastDigits = paymentMethodData.getString("card_last4")

        // A missing network stays null and is never passed to cardNetworkFromString.
        val network = paymentMethodData.getString("card_network")?.let { name -> cardNetworkFromString(name) }

        return PayCheckoutResponse(baseResponse.status, baseResponse.code, paymentToken, methodType, lastDigits, network)
    }
}
