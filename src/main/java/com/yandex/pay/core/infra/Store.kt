package com.yandex.pay.core.infra

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.utils.MainThreadRunner

/**
 * Runs each action through the middlewares in order; what reaches the end goes to the reducer.
 * Actions are handled on the main thread, wherever they are dispatched from.
 */
public class Store internal constructor(
    public val state: AppState,
    private val middlewares: List<Middleware>,
    private val reducer: (AppState, Action) -> Unit,
) {
    private val mainThreadRunner = MainThreadRunner()

    public fun dispatch(action: Action) {
        mainThreadRunner { chain(0, state, action) }
    }

    private fun chain(index: Int, state: AppState, action: Action): Action {
        if (index == middlewares.size) {
            reducer(state, action)
            return action
        }
        return middlewares[index].handle(state, action, { s, a -> chain(index + 1, s, a) }, ::dispatch)
    }
}
