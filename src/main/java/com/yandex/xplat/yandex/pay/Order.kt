/*
 * Builds the JSON map for an order, handing the total and each item to their own toMapJSONItem.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.ArrayJSONItem
import com.yandex.xplat.common.MapJSONItem

class Order(
    private val id: String,
    private val total: OrderTotal,
    private val items: List<OrderItem>
) {
    fun toMapJSONItem(): MapJSONItem {
        // An empty item list gives null, so putIfPresent leaves out the "items" key instead of
        // writing an empty array.
        val encodedItems = if (items.size > 0) ArrayJSONItem(items.map { it.toMapJSONItem() }.toMutableList()) else null

        return MapJSONItem()
            .putString("id", this.id)
            .put("total", this.total.toMapJSONItem())
            .putIfPresent("items", encodedItems)
    }
}
