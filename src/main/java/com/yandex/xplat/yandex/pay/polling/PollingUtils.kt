/*
 * Wraps the task in a PollingFunctor whose check first unwraps each task Result, applies
 * checkResult only on success, then returns poll()'s promise.
 */
package com.yandex.xplat.yandex.pay.polling

import com.yandex.xplat.common.Result
import com.yandex.xplat.common.XPromise

fun <T> startPolling(
    taskFn: () -> XPromise<T>,
    checkResult: (T) -> Result<PollingStep>,
    options: PollingOptions
): XPromise<T> {
    return PollingFunctor(
        taskFn,
        { res -> res.flatMap { checkResult(it) } },
        options
    ).poll()
}
