/*
 * The merchant's order and its conversion to the xplat Order.
 */
package com.yandex.pay.core.data

import android.os.Parcelable
import com.yandex.xplat.yandex.pay.OrderTotal
import kotlinx.parcelize.Parcelize
import com.yandex.xplat.yandex.pay.Order as XplatOrder

/**
 * The merchant's order: its id and total.
 */
@Parcelize
public class Order(
    public val id: String,
    public val amount: Amount,
    public val label: String? = null,
) : Parcelable {

    /**
     * The xplat total takes the amount's xplat form and the label, and the item list is empty.
     */
    internal fun getXplat(): XplatOrder = XplatOrder(id, OrderTotal(amount.xplat, label), emptyList())
}
