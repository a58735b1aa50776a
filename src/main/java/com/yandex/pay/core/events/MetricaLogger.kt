/*
 * Forwards analytics events and log messages to a metrics reporter. setup creates the single
 * instance and registers the companion as both event reporter and default logger. Every report,
 * info, warn and error call then reaches the instance's logToMetrica, which adds the fixed
 * parameters before sending. setup must run before any of these calls, because they read the
 * lateinit instance.
 */
package com.yandex.pay.core.events

import android.content.Context
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import com.yandex.xplat.common.Log
import com.yandex.xplat.common.Logger
import com.yandex.xplat.yandex.pay.EventParams
import com.yandex.xplat.yandex.pay.GenericEventNames
import com.yandex.xplat.yandex.pay.YandexPayAnalytics
import generated.EventReporter
import generated.EventusRegistry
import generated.LoggingEvent

internal class MetricaLogger(context: Context, debug: Boolean, logging: Boolean) {

    private val reporter: IReporter

    /**
     * The extra parameters are copied once at construction, so later changes to the analytics
     * environment are not seen.
     */
    private val additionalParams: Map<String, Any>

    init {
        val builder = ReporterConfig.newConfigBuilder("YOUR_METRICA_API_KEY")
        if (logging) {
            builder.withLogs()
        }
        val config = builder.build()

        YandexMetrica.activateReporter(context, config)
        reporter = YandexMetrica.getReporter(context, "YOUR_METRICA_API_KEY")
        // The listed debug, version and host-app pairs override environment entries that use the
        // same key.
        additionalParams = YandexPayAnalytics.environment.getAdditionalParams() + listOf(
            EventParams.IS_DEBUG to debug,
            EventParams.PAY_VERSION to "0.2.2",
            EventParams.HOST_APP to context.applicationInfo.packageName,
        )
    }

    private fun logToMetrica(eventName: String, eventParams: Map<String, Any>) {
        // When keys clash, the fixed parameters replace the event's own values.
        val params = eventParams + additionalParams
        reporter.reportEvent(eventName, params)
    }

    companion object : EventReporter, Logger {
        private lateinit var instance: MetricaLogger

        fun setup(context: Context, isDebug: Boolean, enableLogging: Boolean) {
            // A second setup replaces the instance, and the environment reset runs after the new
            // instance has already copied its parameters.
            instance = MetricaLogger(context, isDebug, enableLogging)
            YandexPayAnalytics.environment.reset()
            EventusRegistry.setEventReporter(this)
            Log.registerDefaultLogger(this)
        }

        override fun report(event: LoggingEvent) {
            logToMetrica(event.name, event.attributes)
        }

        override fun info(message: String) {
            logToMetrica(GenericEventNames.INFO, message)
        }

        override fun warn(message: String) {
            logToMetrica(GenericEventNames.WARN, message)
        }

        override fun error(message: String) {
            logToMetrica(GenericEventNames.ERROR, message)
        }

        private fun logToMetrica(name: String, message: String) {
            // Each message is sent as a single MESSAGE parameter under the event name for its
            // level.
            val params = mutableMapOf<String, Any>()
            params[EventParams.MESSAGE] = message
            logToMetrica(name, params)
        }

        private fun logToMetrica(name: String, params: Map<String, Any>) {
            instance.logToMetrica(name, params)
        }
    }
}
