/*
 * Gets its component through ScopedComponentDelegate and builds MainViewModel from that component
 * and the order details in the launching intent. It attaches the fragment navigator only from
 * resume to pause. It opens the store's session on first creation and closes it when the activity
 * really finishes.
 */
package com.yandex.pay.core.ui

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.yandex.pay.core.R
import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.actions.SessionAction
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.di.CoreComponentHolder
import com.yandex.pay.core.di.classic.ClassicComponent
import com.yandex.pay.core.di.infra.ClassicComponentHost
import com.yandex.pay.core.di.infra.ScopedComponentDelegate
import com.yandex.pay.core.navigation.FragmentNavigator
import com.yandex.pay.core.utils.StateRestoration
import com.yandex.pay.core.viewmodels.MainViewModel
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory

/**
 * The payment sheet (the contract's activity): hosts the screens of [com.yandex.pay.core.navigation.Screen]
 * and runs the store. A fatal error ends it with a validation failure; back on the first screen
 * with Cancelled.
 */
internal class YandexPayActivity : FragmentActivity(), ClassicComponentHost {

    override val component: ClassicComponent by ScopedComponentDelegate(this) {
        ClassicComponent.build(CoreComponentHolder.get(), application)
    }

    private val navigator by lazy { FragmentNavigator(this, R.id.yandexpay_fragment_container) }

    private val mainViewModel: MainViewModel by lazy { ViewModelProvider(this)[MainViewModel::class.java] }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = ViewModelProviderFactory {
        // The launching intent must carry order details; if restoreOrderDetails returns null, the
        // !! throws when the view model is first created.
        MainViewModel(application, component.store, component.router, StateRestoration.restoreOrderDetails(intent)!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.yandexpay_fragment_container })
        val store = mainViewModel.store
        // Only Fatal errors close the sheet here; Recoverable ones are left to the screens.
        store.state.error.observe(this) { error ->
            if (error is ErrorType.Fatal) {
                mainViewModel.router.finish(YandexPayResult.Failure.Validation(error.error.code))
            }
        }
        // Only on first creation, so StartSession and KickOff are not sent again when a
        // configuration change recreates the activity around the retained view model.
        if (savedInstanceState == null) {
            store.dispatch(SessionAction.StartSession)
            store.dispatch(GeneralActions.KickOff)
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Attached after fragments resume and detached in onPause, so the navigator is present
        // only while fragment transactions can run.
        mainViewModel.router.setNavigator(navigator)
    }

    override fun onPause() {
        mainViewModel.router.removeNavigator()
        super.onPause()
    }

    @Deprecated("Back is routed through the current screen")
    override fun onBackPressed() {
        // The current screen gets the first chance; only if it does not handle back does the
        // router's goBack run.
        if (!mainViewModel.router.onBackPressed()) {
            mainViewModel.router.goBack()
        }
    }

    override fun onDestroy() {
        // isFinishing separates a real close from a recreation, so CloseSession is sent only when
        // the sheet actually ends.
        if (isFinishing) {
            mainViewModel.store.dispatch(SessionAction.CloseSession)
        }
        super.onDestroy()
    }
}
