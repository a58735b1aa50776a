/*
 * Declares the classic-flow dependency graph and its factory. The factory makes a main-thread
 * runner, then a router on that runner, then a store that the library's component holder builds
 * from the router, and passes them all to the implementation.
 */
package com.yandex.pay.core.di.classic

import android.app.Application
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.di.CoreComponent
import com.yandex.pay.core.di.auth.AuthComponent
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.utils.MainThreadRunner

internal interface ClassicComponent {

    val application: Application

    val store: Store
    val router: Router

    fun authComponent(): AuthComponent

    val coreComponent: CoreComponent

    companion object {
        fun build(
            coreComponent: CoreComponent,
            application: Application,
        ): ClassicComponent {
            val mainThreadRunner = MainThreadRunner()
            val router = Router(mainThreadRunner)
            // Requires the library singleton to be set up before build runs.
            val store = YandexPayLib.instance.componentsHolder.buildStore(router)

            return ClassicComponentImpl(coreComponent, application, store, router)
        }
    }
}
