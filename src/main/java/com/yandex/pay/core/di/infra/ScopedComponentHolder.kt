package com.yandex.pay.core.di.infra

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Keeps a component in a view-model store, so it outlives configuration changes.
 */
internal class ScopedComponentHolder(private val component: Any) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(): T = component as T
}

/**
 * The component made by provider, kept for this fragment's lifetime.
 */
internal fun <T : Any> Fragment.scopedComponent(provider: () -> T): Lazy<T> =
    ScopedComponentDelegate(this, provider)
