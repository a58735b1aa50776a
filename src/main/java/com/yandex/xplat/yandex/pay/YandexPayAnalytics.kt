package com.yandex.xplat.yandex.pay

import generated.EventusEvent

/**
 * The SDK's traced events and the values every reported event carries.
 */
object YandexPayAnalytics {
    @JvmStatic
    val events = YandexPayEvents()

    @JvmStatic
    val environment = YandexPayAnalyticsEnvironment()
}

/**
 * The steps of card binding; each call makes a new event.
 */
class YandexPayEvents {
    fun bindNewCard(): EventusEvent = EventusEvent.newClientEvent("bind_new_card")

    fun bindNewCardBinding(): EventusEvent = EventusEvent.newClientEvent("bind_new_card_binding")

    fun bindNewCardBindingCompleted(): EventusEvent = EventusEvent.newClientEvent("bind_new_card_binding_completed")

    fun bindNewCardVerify(): EventusEvent = EventusEvent.newClientEvent("bind_new_card_verify")

    fun bindNewCardVerifyCompleted(): EventusEvent = EventusEvent.newClientEvent("bind_new_card_verify_completed")

    fun bindNewCardPollingStatus(): EventusEvent = EventusEvent.newClientEvent("bind_new_card_polling_status")
}

class YandexPayAnalyticsEnvironment {
    private val params = mutableMapOf<String, Any>()

    fun getAdditionalParams(): Map<String, Any> = params.toMap()

    fun reset() {
        params.clear()
    }
}

object EventParams {
    const val IS_DEBUG = "is_debug"
    const val PAY_VERSION = "pay_version"
    const val HOST_APP = "host_app"
    const val MESSAGE = "message"
}

/**
 * Names of the events plain log messages become.
 */
object GenericEventNames {
    const val INFO = "info"
    const val WARN = "warn"
    const val ERROR = "error"
}
