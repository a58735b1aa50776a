/*
 * Builds and holds the SDK's shared objects from the application context and the library config.
 * Preferences, the session holder, metrica and the network config are created lazily on first
 * access. The token storage is built at construction instead. The metrica reporter and the
 * session-id interceptor in the network config receive the same session holder instance, so both
 * see one session.
 */
package com.yandex.pay.core.di

import android.content.Context
import android.content.SharedPreferences
import com.yandex.pay.core.YandexPayLibConfig
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.events.SessionHolder
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.events.YPayMetricaImpl
import com.yandex.pay.core.events.YandexMetricaInitializer
import com.yandex.pay.core.network.interceptors.SessionIdInterceptor
import com.yandex.pay.core.storage.SharedPreferencesAuthTokenStorage
import com.yandex.pay.core.storage.Storage
import com.yandex.xplat.common.NetworkConfig
import com.yandex.xplat.common.createSSLContentCreator
import okhttp3.Interceptor

class CoreComponent(
    val applicationContext: Context,
    val config: YandexPayLibConfig,
) {

    val prefs: SharedPreferences by lazy { getSharedPreferences(applicationContext) }

    /**
     * Reading prefs here triggers its lazy initializer during construction, so the preferences are
     * opened as soon as CoreComponent is created.
     */
    val oAuthTokenStorage: Storage<OAuthToken> = SharedPreferencesAuthTokenStorage(prefs)

    // session

    internal val sessionHolder: SessionHolder by lazy {
        SessionHolder(config.merchantDetails)
    }

    // metrica

    val metrica: YPayMetrica by lazy {
        // A key AppMetrica rejects leaves events unreported instead of failing the SDK.
        try {
            createYPayMetrica()
        } catch (e: IllegalArgumentException) {
            // This empty implementation drops every event. Only IllegalArgumentException is
            // caught; any other exception from creation still propagates.
            YPayMetrica { }
        }
    }

    //region Network

    val networkConfig: NetworkConfig by lazy {
        createNetworkConfig()
    }

    /**
     * Debug mode is fixed off, while reporter logging follows config.logging.
     */
    private fun createYPayMetrica(): YPayMetrica = YPayMetricaImpl(
        context = applicationContext,
        isDebug = false,
        merchantDetails = config.merchantDetails,
        reporter = YandexMetricaInitializer.createReporter(
            context = applicationContext,
            isLoggingEnabled = config.logging,
        ),
        sessionHolder = sessionHolder,
    )

    private fun createNetworkConfig(): NetworkConfig {
        // Only the logging flag depends on the config; the SSL creator argument and both trailing
        // nulls are constant.
        return NetworkConfig(
            config.logging,
            createSSLContentCreator(false),
            prepareInterceptors(sessionHolder),
            null,
            null,
        )
    }

    private fun prepareInterceptors(
        sessionHolder: SessionHolder,
    ): List<Interceptor> {
        // The session-id interceptor is the only interceptor added.
        return listOf(SessionIdInterceptor(sessionHolder))
    }

    //region Utils

    private fun getSharedPreferences(context: Context): SharedPreferences {
        // MODE_PRIVATE limits the file to this app. Every component uses the same name, so a newly
        // initialized component still reads previously stored tokens.
        return context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )
    }

    companion object {

        private const val PREFERENCES_NAME = "ypay_preferences"
    }

    //endregion
}
