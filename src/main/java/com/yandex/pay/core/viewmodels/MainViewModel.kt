package com.yandex.pay.core.viewmodels

import android.app.Application
import com.yandex.pay.core.actions.AuthorizationAction
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.utils.MainThreadRunner

/**
 * The payment sheet's own view model, shared by its screens: the store, the router and the order.
 */
public class MainViewModel internal constructor(
    application: Application,
    internal val store: Store,
    internal val router: Router,
    internal val orderDetails: OrderDetails,
) : BaseViewModel(application) {

    internal val mainThreadRunner = MainThreadRunner()

    /** Drops the stored token and signs in again. */
    internal fun reauthorize() {
        store.dispatch(AuthorizationAction.InvalidateStoredToken)
        store.dispatch(AuthorizationAction.Authorize)
    }
}
