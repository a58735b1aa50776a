/*
 * Starts the flow on GeneralActions.KickOff by navigating to the cards screen or to authorization.
 * The choice depends on whether the token storage currently returns a token. All other actions
 * pass to next unchanged.
 */
package com.yandex.pay.core.middleware

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.infra.Dispatch
import com.yandex.pay.core.infra.Middleware
import com.yandex.pay.core.infra.Next
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.navigation.Screen
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.storage.Storage
import com.yandex.pay.core.ui.fragments.AuthorizationFragment

internal class SetupMiddleware(
    private val router: Router,
    private val tokenStorage: Storage<OAuthToken>
) : Middleware {

    override fun handle(state: AppState, action: Action, next: Next, dispatch: Dispatch): Action {
        return when (action) {
            is GeneralActions.KickOff -> {
                // A stored token lets the user go straight to the cards list,
                // otherwise authorization is started first
                if (tokenStorage.load() != null) {
                    // Any non-null token counts, because load is only checked for null here.
                    router.navigateTo(Screen.GetCards)
                } else {
                    router.navigateTo(
                        Screen.Authorization(
                            AuthorizationFragment.StartOptions.AUTHORIZATION
                        )
                    )
                }
                // KickOff is returned without calling next, so later middleware never see it;
                // navigation is its only effect.
                action
            }
            else -> next(state, action)
        }
    }

}
