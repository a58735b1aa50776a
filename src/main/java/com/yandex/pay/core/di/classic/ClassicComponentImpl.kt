/*
 * Builds the sign-in screen's component for one payment sheet. It combines library-wide parts from
 * the core component with the sheet's own application, store and router.
 */
package com.yandex.pay.core.di.classic

import android.app.Application
import com.yandex.pay.core.di.CoreComponent
import com.yandex.pay.core.di.auth.AuthComponent
import com.yandex.pay.core.di.auth.AuthComponentBuilder
import com.yandex.pay.core.di.auth.AuthComponentDeps
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.navigation.Router

internal class ClassicComponentImpl(
    override val coreComponent: CoreComponent,
    override val application: Application,
    override val store: Store,
    override val router: Router,
) : ClassicComponent {

    /**
     * Each call builds a new AuthComponent through AuthComponentBuilder. Logging comes from the
     * core component's config, and the metrica and token storage come from the core component too.
     */
    override fun authComponent(): AuthComponent = AuthComponentBuilder.build(
        AuthComponentDeps(
            applicationContext = coreComponent.applicationContext,
            application = application,
            logging = coreComponent.config.logging,
            store = store,
            router = router,
            metrica = coreComponent.metrica,
            oAuthTokenStorage = coreComponent.oAuthTokenStorage,
        )
    )
}
