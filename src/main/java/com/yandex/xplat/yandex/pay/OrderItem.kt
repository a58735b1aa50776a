/*
 * Builds the JSON map for one order line, where label and amount are always written.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem

class OrderItem(
    private val label: String,
    private val amount: String,
    private val type: OrderItemTypes?,
    private val quantity: OrderItemQuantity?

) {
    fun toMapJSONItem(): MapJSONItem {
        return MapJSONItem()
            .putString("label", this.label)
            .putString("amount", this.amount)
            .putStringIfPresent("type", type?.let { orderItemTypeToString(it) })
            .putIfPresent("quantity", quantity?.toMapJSONItem())
    }
}
