package com.yandex.pay.core.data

import com.yandex.xplat.yandex.pay.AuthMethods

/**
 * How a card may be authenticated in a payment.
 */
public enum class AuthMethod(private val xplat: AuthMethods) {
    PAN_ONLY(AuthMethods.panOnly),
    CLOUD_TOKEN(AuthMethods.cloudToken);

    internal fun getXplat(): AuthMethods = xplat

    public companion object {
        public fun from(xplat: AuthMethods): AuthMethod = values().first { it.xplat == xplat }
    }
}
