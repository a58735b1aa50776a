package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem

/**
 * The order's total; the label is written only when set.
 */
class OrderTotal(private val amount: String, private val label: String? = null) {
    fun toMapJSONItem(): MapJSONItem = MapJSONItem()
        .putString("amount", amount)
        .putStringIfPresent("label", label)
}
