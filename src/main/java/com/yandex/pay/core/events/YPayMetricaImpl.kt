/*
 * Sends each event to the reporter with session, merchant and environment parameters attached. The
 * session id is read from the holder on every log call, while the merchant and environment maps
 * are fixed at construction.
 */
package com.yandex.pay.core.events

import android.content.Context
import com.yandex.metrica.IReporter
import com.yandex.pay.core.data.Merchant

internal class YPayMetricaImpl(
    context: Context,
    isDebug: Boolean,
    merchantDetails: Merchant,
    private val reporter: IReporter,
    private val sessionHolder: SessionHolder,
) : YPayMetrica {

    /**
     * Values are strings, so the debug flag is stored as "true" or "false".
     */
    private val environmentParams: Map<String, String> = mapOf(
        KEY_IS_DEBUG to isDebug.toString(),
        KEY_PAY_VERSION to "0.2.2",
        KEY_HOST_APP to context.applicationInfo.packageName
    )
    private val merchantParams: Map<String, String> = mapOf(
        KEY_MERCHANT_ID to merchantDetails.id,
        KEY_MERCHANT_NAME to merchantDetails.name,
        KEY_MERCHANT_URL to merchantDetails.url,
    )

    override fun log(event: Event) {
        // Later maps win when keys clash: event parameters override the session, merchant and
        // environment entries, and the event description always replaces any description key that
        // the event's extra parameters supply.
        val params: Map<String, String> = mapOf(
            KEY_SESSION_ID to sessionHolder.sessionId,
        ) + merchantParams + environmentParams + event.additionalParams + mapOf(
            KEY_DESCRIPTION to event.description,
        )
        reporter.reportEvent(event.name, params)
    }

    companion object {
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_MERCHANT_ID = "merchant_id"
        private const val KEY_MERCHANT_NAME = "merchant_name"
        private const val KEY_MERCHANT_URL = "merchant_url"
        private const val KEY_IS_DEBUG = "is_debug"
        private const val KEY_PAY_VERSION = "pay_version"
        private const val KEY_HOST_APP = "host_app"
        private const val KEY_DESCRIPTION = "description"
    }
}
