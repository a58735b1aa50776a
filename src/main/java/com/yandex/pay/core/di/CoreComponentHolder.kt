/*
 * Holds the current CoreComponent. Each init call builds a new component and replaces any earlier
 * one, and get throws IllegalStateException until init has run.
 */
package com.yandex.pay.core.di

import android.content.Context
import com.yandex.pay.core.YandexPayLibConfig

/**
 * Хранилище для [CoreComponent]
 */
object CoreComponentHolder {

    /**
     * Volatile makes a component stored by init on one thread visible to get on another.
     */
    @Volatile
    private var coreComponent: CoreComponent? = null

    fun init(applicationContext: Context, config: YandexPayLibConfig): CoreComponent {
        return CoreComponent(applicationContext, config).also {
            this.coreComponent = it
        }
    }

    fun get(): CoreComponent {
        return coreComponent
            ?: throw IllegalStateException(
                "You need to initialize Y.Pay SDK. " +
                        "Call YandexPayLib.initialize() before using our SDK",
            )
    }
}
