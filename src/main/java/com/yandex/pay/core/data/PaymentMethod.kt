/*
 * Holds a parcelable payment method configuration and converts it both ways with the Xplat
 * PaymentMethod. getXplat turns each field into its Xplat form, and from rebuilds an instance from
 * an Xplat object; since the constructor is private, from is the only way to create one.
 */
package com.yandex.pay.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.yandex.xplat.yandex.pay.PaymentMethod as XplatPaymentMethod

/**
 * YaPay Payment Method is an object configuring a payment method.
 */
@Parcelize
public class PaymentMethod private constructor(
    private val allowedAuthMethods: List<AuthMethod>,
    private val type: PaymentMethodType,
    private val gateway: Gateway,
    private val allowedCardNetworks: List<CardNetwork>,
    private val gatewayMerchantId: GatewayMerchantID
) : Parcelable {

    /**
     * Builds new mutable lists of converted auth methods and card networks, and passes the gateway
     * and merchant id as their raw values.
     */
    internal fun getXplat(): XplatPaymentMethod =
        XplatPaymentMethod(
            allowedAuthMethods.map { it.getXplat() }.toMutableList(),
            type.getXplat(),
            gateway.value,
            allowedCardNetworks.map { it.getXplat() }.toMutableList(),
            gatewayMerchantId.value
        )

    public companion object {
        // Each Xplat field goes through the matching type's from converter, so the result mirrors
        // the Xplat object field by field.
        public fun from(xplat: XplatPaymentMethod): PaymentMethod =
            PaymentMethod(
                xplat.allowedAuthMethods.map { AuthMethod.from(it) },
                PaymentMethodType.from(xplat.type),
                Gateway.from(xplat.gateway),
                xplat.allowedCardNetworks.map { CardNetwork.from(it) },
                GatewayMerchantID.from(xplat.gatewayMerchantId)
            )
    }
}
