/*
 * Starts and ends the session when it receives SessionAction.StartSession or CloseSession, logging
 * a metrics event for each. Both actions stop here, and every other action is handed to next.
 */
package com.yandex.pay.core.middleware

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.actions.SessionAction
import com.yandex.pay.core.events.Event
import com.yandex.pay.core.events.SessionHolder
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.infra.Dispatch
import com.yandex.pay.core.infra.Middleware
import com.yandex.pay.core.infra.Next
import com.yandex.pay.core.state.AppState

internal class SessionMiddleware(
    private val metrica: YPayMetrica,
    private val sessionHolder: SessionHolder
) : Middleware {

    override fun handle(
        state: AppState,
        action: Action,
        next: Next,
        dispatch: Dispatch
    ): Action {
        when (action) {
            is SessionAction.StartSession -> {
                sessionHolder.startSession()
                metrica.log(Event.StartSession)
                return action
            }

            is SessionAction.CloseSession -> {
                // The close event is logged before closeSession, just as the start event is logged
                // after startSession, so both events fall between the two holder calls.
                metrica.log(Event.CloseSession)
                sessionHolder.closeSession()
                return action
            }

            else -> return next(state, action)
        }
    }
}
