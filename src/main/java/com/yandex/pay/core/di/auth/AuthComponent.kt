/*
 * AuthComponent holds the sign-in screen's view model. AuthComponentDeps gathers what building
 * that screen needs: both contexts, the logging flag, the payment sheet's store and router, the
 * metrica and the OAuth token storage.
 */
package com.yandex.pay.core.di.auth

import android.app.Application
import android.content.Context
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.storage.Storage
import com.yandex.pay.core.viewmodels.AuthorizationViewModel

/**
 * What the sign-in screen is made of.
 */
public class AuthComponent internal constructor(internal val viewModel: AuthorizationViewModel)

/**
 * ClassicComponentImpl.authComponent fills this from the core component plus the sheet's own store
 * and router. Its constructor is internal, so only the library builds it.
 */
public class AuthComponentDeps internal constructor(
    internal val applicationContext: Context,
    internal val application: Application,
    internal val logging: Boolean,
    internal val store: Store,
    internal val router: Router,
    internal val metrica: YPayMetrica,
    internal val oAuthTokenStorage: Storage<OAuthToken>,
)
