/*
 * Handles sign-in before the card list. loadToken checks token storage: with a stored token it
 * makes the card list the new root, and without one it sets authRequestEvent for an observer to
 * launch sign-in. Both launchers send their result to onToken. A returned token is saved and opens
 * the card list, while no token finishes the payment as Cancelled.
 */
package com.yandex.pay.core.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.navigation.Screen
import com.yandex.pay.core.storage.Storage

/**
 * Sign-in: a stored token goes straight on to the cards; otherwise the Yandex ID screen is
 * opened, and the token it returns is stored. Closing it cancels the payment.
 */
public class AuthorizationViewModel internal constructor(
    application: Application,
    private val store: Store,
    private val router: Router,
    private val metrica: YPayMetrica,
    private val sdk: YandexAuthSdk,
    private val oAuthTokenStorage: Storage<OAuthToken>,
) : BaseViewModel(application) {

    /**
     * This goes true in loadToken and back to false only in onToken.
     */
    private val loadingData = MutableLiveData(false)
    internal val loading: LiveData<Boolean> = loadingData

    /**
     * Observers get Unit, which works as a one-shot signal that carries no data.
     */
    private val authRequestData = MutableLiveData<Unit>()

    /** Set when the sign-in screen must be opened. */
    internal val authRequestEvent: LiveData<Unit> = authRequestData

    /**
     * Android requires registerForActivityResult to run before the fragment is started, so these
     * launchers must be created early, for example in onCreate.
     */
    internal fun authLauncher(fragment: Fragment): ActivityResultLauncher<Set<String>> =
        fragment.registerForActivityResult(LoginContract(sdk), ::onToken)

    internal fun selectUserLauncher(fragment: Fragment): ActivityResultLauncher<Set<String>> =
        fragment.registerForActivityResult(LoginContract(sdk), ::onToken)

    /**
     * The stored token is not checked against the backend here. It only has to be present.
     */
    internal fun loadToken() {
        loadingData.value = true
        if (oAuthTokenStorage.load() != null) {
            router.newRoot(Screen.GetCards)
        } else {
            authRequestData.value = Unit
        }
    }

    /**
     * A null token means the sign-in screen gave none back, and the whole payment ends as
     * Cancelled.
     */
    private fun onToken(token: String?) {
        loadingData.value = false
        if (token == null) {
            router.finish(YandexPayResult.Cancelled)
            return
        }
        oAuthTokenStorage.save(OAuthToken(token))
        router.newRoot(Screen.GetCards)
    }

    /**
     * Turns the requested scopes into the auth SDK's login intent, and the activity result into
     * the token string.
     */
    private class LoginContract(private val sdk: YandexAuthSdk) : ActivityResultContract<Set<String>, String?>() {
        override fun createIntent(context: Context, input: Set<String>): Intent = sdk.createLoginIntent(input)

        /**
         * If no token can be extracted, this yields null, which onToken treats as a cancellation.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): String? = sdk.extractToken(resultCode, intent)?.value
    }
}
