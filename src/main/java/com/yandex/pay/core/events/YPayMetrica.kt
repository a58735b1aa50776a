package com.yandex.pay.core.events

/**
 * Where the SDK's analytics events go.
 */
public fun interface YPayMetrica {
    public fun log(event: Event)
}
