package com.yandex.xplat.yandex.pay.polling

import com.yandex.xplat.common.Result
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.resultError
import com.yandex.xplat.common.resultValue
import com.yandex.xplat.yandex.pay.CardBindingServiceError
import com.yandex.xplat.yandex.pay.ChallengeCallback
import com.yandex.xplat.yandex.pay.CheckBindingPaymentResponse
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CancellationToken {
    @Volatile
    var isCancelled: Boolean = false
        private set

    fun cancel() {
        isCancelled = true
    }
}

enum class PollingStep { done, retry }

interface PollingStrategy {
    /**
     * The wait before attempt [attempt] + 1.
     */
    fun delayMs(attempt: Int): Long
}

class PollingFixedIntervalStrategy(private val intervalMs: Long) : PollingStrategy {
    override fun delayMs(attempt: Int): Long = intervalMs
}

/**
 * Null limits: no limit.
 */
class PollingOptions(
    val maxAttempts: Int?,
    val strategy: PollingStrategy,
    val timeoutMs: Long?,
    val cancellationToken: CancellationToken?,
)

/**
 * Runs [taskFn] until [checkFn] says done (the promise gives that task's value) or fails (the
 * promise is rejected with its error). A cancelled token, a timeout or the last attempt ends the
 * polling with an error whose message says which.
 */
class PollingFunctor<T>(
    private val taskFn: () -> XPromise<T>,
    private val checkFn: (Result<T>) -> Result<PollingStep>,
    private val options: PollingOptions,
) {
    fun poll(): XPromise<T> {
        val result = XPromise<T>()
        val deadline = options.timeoutMs?.let { System.currentTimeMillis() + it }
        fun attempt(number: Int) {
            if (options.cancellationToken?.isCancelled == true) {
                result.fail(YSError(CANCELLED))
                return
            }
            taskFn().then { resultValue(it) }.catch { resultError(it) }.then { outcome ->
                val step = checkFn(outcome)
                when {
                    step.isError -> result.fail(step.error)
                    step.value == PollingStep.done -> result.fulfill(outcome.value)
                    options.maxAttempts != null && number + 1 >= options.maxAttempts ->
                        result.fail(YSError("Polling attempts exhausted"))
                    deadline != null && System.currentTimeMillis() >= deadline -> result.fail(YSError("Polling timeout"))
                    else -> timer.schedule({ attempt(number + 1) }, options.strategy.delayMs(number), TimeUnit.MILLISECONDS)
                }
            }
        }
        attempt(0)
        return result
    }

    private companion object {
        /** CardBindingService tells a cancelled polling by this message. */
        const val CANCELLED = "Polling cancelled"

        val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "polling").apply { isDaemon = true } }
    }
}

interface CheckBindingPaymentPolling {
    fun checkResponse(response: CheckBindingPaymentResponse): Result<PollingStep>
}

/**
 * "success" ends the polling; "wait_for_notification" goes on, and its first redirect URL is shown
 * through [callback]; any other status is an error.
 */
class CheckBindingPaymentPollingHandler(private val callback: ChallengeCallback) : CheckBindingPaymentPolling {
    @Volatile
    private var challengeShown = false

    override fun checkResponse(response: CheckBindingPaymentResponse): Result<PollingStep> {
        if (response.getStatus() == "success") {
            return resultValue(PollingStep.done)
        }
        if (response.getStatus() != "wait_for_notification") {
            return resultError(CardBindingServiceError.undefinedStatus(response))
        }
        val url = response.getRedirectUrl()
        if (url == null || challengeShown) {
            return resultValue(PollingStep.retry)
        }
        if (url.isBlank()) {
            return resultError(CardBindingServiceError.challengeInvalidRedirectUrl(response))
        }
        challengeShown = true
        return try {
            callback.show3ds(url)
            resultValue(PollingStep.retry)
        } catch (e: Exception) {
            resultError(CardBindingServiceError.challengeHandlingError(response, e))
        }
    }
}
