package com.yandex.pay.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.yandex.pay.core.data.LastUsedCard
import com.yandex.pay.core.di.ComponentsHolder
import com.yandex.pay.core.di.CoreComponentHolder
import com.yandex.pay.core.events.MetricaLogger

/**
 * The library's entry: [initialize] once before the pay button or the payment contract is used.
 * The user data the pay buttons show lives here, so every button shows the same.
 */
public class YandexPayLib private constructor(
    internal val componentsHolder: ComponentsHolder,
) {
    internal val avatar = MutableLiveData<Drawable?>()
    internal val cashBack = MutableLiveData<Int>()
    internal val lastUsedCard = MutableLiveData<LastUsedCard?>()

    public companion object {
        private var lib: YandexPayLib? = null

        internal val instance: YandexPayLib
            get() = checkNotNull(lib) { "Call YandexPayLib.initialize() before using the SDK" }

        public fun initialize(context: Context, config: YandexPayLibConfig) {
            lib = YandexPayLib(ComponentsHolder(config))
            CoreComponentHolder.init(context.applicationContext, config)
            val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            try {
                MetricaLogger.setup(context.applicationContext, debuggable, config.logging)
            } catch (e: IllegalArgumentException) {
                // AppMetrica rejects its key (e.g. the placeholder): events then go unreported
            }
        }
    }
}
