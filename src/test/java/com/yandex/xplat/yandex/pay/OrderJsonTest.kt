/*
 * Checks that Order and PaymentMethod are written as JSON with the backend's field names and
 * upper-case enum values. It also checks that the string-to-enum lookups match names exactly. The
 * expected text is compared whole, so key order is fixed too.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONSerializer
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderJsonTest {
    private val serializer = JSONSerializer()

    @Test
    fun orderIsWrittenAsJson() {
        val order = Order(
            "order-1",
            OrderTotal("150.00"),
            listOf(
                OrderItem("Coffee", "100.00", null, OrderItemQuantity("2")),
                OrderItem("Delivery", "50.00", OrderItemTypes.shipping, null)
            )
        )
        // A null item type or quantity leaves its key out, and a quantity is written as an object
        // with "count".
        assertEquals(
            """{"id":"order-1","total":{"amount":"150.00"},"items":[{"label":"Coffee","amount":"100.00","quantity":{"count":"2"}},""" +
                """{"label":"Delivery","amount":"50.00","type":"SHIPPING"}]}""",
            serializer.serialize(order.toMapJSONItem()).value
        )
        // An empty item list leaves out "items", and the total's label is written only when given.
        assertEquals(
            """{"id":"o","total":{"amount":"1","label":"Sum"}}""",
            serializer.serialize(Order("o", OrderTotal("1", "Sum"), emptyList()).toMapJSONItem()).value
        )
    }

    @Test
    fun paymentMethodIsWrittenWithBackendNames() {
        val method = PaymentMethod(listOf(AuthMethods.panOnly, AuthMethods.cloudToken), PaymentMethodTypes.card, "gw",
            listOf(CardNetworks.mir, CardNetworks.unionPay), "m-1")
        assertEquals(
            """{"allowed_auth_methods":["PAN_ONLY","CLOUD_TOKEN"],"type":"CARD","gateway":"gw",""" +
                """"allowed_card_networks":["MIR","UNIONPAY"],"gateway_merchant_id":"m-1"}""",
            serializer.serialize(method.toMapJSONItem()).value
        )
        assertEquals(CardNetworks.unionPay, cardNetworkFromString("UNIONPAY"))
        // The lookup is case-sensitive, so the lower-case name gives null.
        assertEquals(null, authMethodFromString("pan_only"))
    }
}
