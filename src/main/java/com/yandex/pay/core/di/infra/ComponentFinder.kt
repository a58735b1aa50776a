/*
 * Finds the classic component for a fragment by locating a host that owns it. The search climbs
 * the fragment's ancestors first, then checks the hosting activity, and throws if neither
 * implements the host type.
 */
package com.yandex.pay.core.di.infra

import androidx.fragment.app.Fragment
import com.yandex.pay.core.di.classic.ClassicComponent

internal object ComponentFinder {

    fun findClassicComponent(fragment: Fragment): ClassicComponent =
        find<ClassicComponentHost>(fragment).component

    private inline fun <reified T : Any> find(fragment: Fragment): T {
        return find(T::class.java, fragment)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> find(clazz: Class<T>, fragment: Fragment): T {
        // Look for parent fragment with required type first
        var parent = fragment
        // The walk starts at the direct parent, so the fragment itself is never checked, and the
        // nearest matching ancestor wins.
        while (true) {
            parent = parent.parentFragment ?: break
            if (instanceOf(parent, clazz)) {
                return parent as T
            }
        }

        // A detached fragment has a null activity, which isInstance rejects, so the search falls
        // through to the exception.
        if (instanceOf(fragment.activity, clazz)) {
            return fragment.activity as T
        }

        throw IllegalArgumentException(
            String.format(
                "No ${clazz.simpleName} was found for %s", fragment.javaClass.canonicalName
            )
        )
    }

    private fun <T> instanceOf(instance: Any?, clazz: Class<T>) = clazz.isInstance(instance)
}
