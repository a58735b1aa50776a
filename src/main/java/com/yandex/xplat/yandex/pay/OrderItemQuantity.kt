package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem

/**
 * How many of an order item, as a decimal string ("2", "0.5"); the unit label is written only when set.
 */
class OrderItemQuantity(private val count: String, private val label: String? = null) {
    fun toMapJSONItem(): MapJSONItem = MapJSONItem()
        .putString("count", count)
        .putStringIfPresent("label", label)
}
