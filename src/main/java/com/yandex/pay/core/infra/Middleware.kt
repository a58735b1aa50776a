package com.yandex.pay.core.infra

import com.yandex.pay.core.actions.Action
import com.yandex.pay.core.state.AppState

/** Hands an action on to the rest of the chain and returns what it returned. */
public typealias Next = (AppState, Action) -> Action

/** Sends a new action through the whole store. */
public typealias Dispatch = (Action) -> Unit

/**
 * One link of the store's chain: handles an action, or passes it to next.
 */
public interface Middleware {
    public fun handle(state: AppState, action: Action, next: Next, dispatch: Dispatch): Action
}
