/*
 * Passes each error unchanged to the wrapped callback, so it fits where a (Throwable) -> Unit is
 * expected.
 */
package com.yandex.pay.core.network

internal class UserInfoFailureHandler(
    private val onFailure: (Throwable) -> Unit,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        onFailure(error)
    }
}
