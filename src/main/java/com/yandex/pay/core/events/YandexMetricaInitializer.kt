/*
 * Creates a metrics reporter, with logs if requested, by activating it with its configuration and
 * then fetching it under the same key.
 */
package com.yandex.pay.core.events

import android.content.Context
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica

internal object YandexMetricaInitializer {

    fun createReporter(context: Context, isLoggingEnabled: Boolean): IReporter {
        val builder = ReporterConfig.newConfigBuilder("YOUR_METRICA_API_KEY")
        if (isLoggingEnabled) {
            builder.withLogs()
        }
        val config = builder.build()

        // Activation comes first so that the configuration is in place before the reporter is
        // fetched.
        YandexMetrica.activateReporter(context, config)

        return YandexMetrica.getReporter(context, "YOUR_METRICA_API_KEY")
    }
}
