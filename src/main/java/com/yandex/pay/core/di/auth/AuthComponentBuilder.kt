/*
 * Assembles the auth component from its deps by building auth SDK options, with logging when
 * requested, creating the SDK on the application context, and wiring that SDK together with the
 * other deps into one authorization view model.
 */
package com.yandex.pay.core.di.auth

import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.pay.core.viewmodels.AuthorizationViewModel

object AuthComponentBuilder {

    fun build(deps: AuthComponentDeps): AuthComponent {
        val options = YandexAuthOptions.Builder(deps.applicationContext).apply {
            if (deps.logging) {
                enableLogging()
            }
        }.build()
        val sdk = YandexAuthSdk(deps.applicationContext, options)
        val vm = AuthorizationViewModel(
            application = deps.application,
            store = deps.store,
            router = deps.router,
            metrica = deps.metrica,
            sdk = sdk,
            oAuthTokenStorage = deps.oAuthTokenStorage,
        )
        // Each call builds a fresh SDK and view model, and nothing here is cached.
        return AuthComponent(vm)
    }
}
