/*
 * Serializes a payment method's configuration into a JSON map. The auth method, type and card
 * network enums each become strings through their matching conversion functions.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.ArrayJSONItem
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.StringJSONItem

class PaymentMethod(
    val allowedAuthMethods: List<AuthMethods>,
    val type: PaymentMethodTypes,
    val gateway: String,
    val allowedCardNetworks: List<CardNetworks>,
    val gatewayMerchantId: String
) {

    fun toMapJSONItem(): MapJSONItem {
        // Both lists are always written, as empty arrays when empty, unlike Order, which leaves
        // out empty items.
        return MapJSONItem()
            .put("allowed_auth_methods", ArrayJSONItem(allowedAuthMethods.map { StringJSONItem(authMethodToString(it)) }.toMutableList()))
            .putString("type", paymentMethodTypeToString(type))
            .putString("gateway", gateway)
            .put("allowed_card_networks", ArrayJSONItem(allowedCardNetworks.map { StringJSONItem(cardNetworkToString(it)) }.toMutableList()))
            .putString("gateway_merchant_id", gatewayMerchantId)
    }

}
