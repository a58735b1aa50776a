/*
 * Lazily resolves a component kept in a ViewModel store, so the component lives as long as that
 * store rather than the current screen instance.
 */
package com.yandex.pay.core.di.infra

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory

internal class ScopedComponentDelegate<T : Any>(
    private val storeOwner: ViewModelStoreOwner,
    private val componentProvider: () -> T,
) : Lazy<T> {
    private var cached: T? = null

    override val value: T
        get() = cached ?: run {
            // The factory, and with it componentProvider, runs only when the store has no holder
            // yet, and later lookups reuse the stored holder.
            val provider = ViewModelProvider(storeOwner, ViewModelProviderFactory {
                ScopedComponentHolder(componentProvider())
            })

            val component = provider.get(ScopedComponentHolder::class.java)
                .getComponent<T>()
            cached = component
            component
        }

    override fun isInitialized(): Boolean = cached != null
}
