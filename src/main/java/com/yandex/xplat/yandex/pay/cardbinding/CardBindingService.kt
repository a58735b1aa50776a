/*
 * Binds a new payment card through a chain of asynchronous steps. The card fields are serialized
 * to JSON and encrypted, then sent to the Diehard backend as a new binding. The binding is then
 * verified through the mobile backend, and finally the binding payment is polled and its card id
 * is returned. `bind` creates a shared cancellation token that `cancel` trips, and each step after
 * encryption checks it first. Analytics events trace each backend call and record that the
 * previous step completed.
 */
package com.yandex.xplat.yandex.pay.cardbinding

import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.Log
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.reject
import com.yandex.xplat.yandex.pay.CardBindingServiceError
import com.yandex.xplat.yandex.pay.ChallengeCallback
import com.yandex.xplat.yandex.pay.CheckPaymentPollingConfig
import com.yandex.xplat.yandex.pay.CheckPaymentRequest
import com.yandex.xplat.yandex.pay.MobileBackendApi
import com.yandex.xplat.yandex.pay.NewCard
import com.yandex.xplat.yandex.pay.NewCardBindingRequest
import com.yandex.xplat.yandex.pay.NewCardBindingResponse
import com.yandex.xplat.yandex.pay.Payer
import com.yandex.xplat.yandex.pay.VerifyBindingRequest
import com.yandex.xplat.yandex.pay.VerifyBindingResponse
import com.yandex.xplat.yandex.pay.YandexPayAnalytics
import com.yandex.xplat.yandex.pay.diehard.DiehardBackendApi
import com.yandex.xplat.yandex.pay.polling.CancellationToken
import com.yandex.xplat.yandex.pay.polling.CheckBindingPaymentPolling
import com.yandex.xplat.yandex.pay.polling.CheckBindingPaymentPollingHandler
import com.yandex.xplat.yandex.pay.polling.PollingFixedIntervalStrategy
import com.yandex.xplat.yandex.pay.polling.PollingOptions
import com.yandex.xplat.yandex.pay.polling.startPolling

class CardBindingService(
    private val payer: Payer,
    private val serviceToken: String,
    private val serializer: JSONSerializer,
    private val cardDataCipher: CardDataCipher,
    private val mobileBackendApi: MobileBackendApi,
    private val diehardBackendApi: DiehardBackendApi,
    private val regionId: Int,
    private val pollingConfig: CheckPaymentPollingConfig = CheckPaymentPollingConfig.defaultConfig()
) {
    /**
     * Null until the first `bind`. Each `bind` replaces it, so `cancel` and `isCancelled` only
     * affect the most recent binding. It is also handed to the polling options, so cancelling can
     * stop polling as well.
     */
    private var cancellationToken: CancellationToken? = null

    fun bind(card: NewCard, callback: ChallengeCallback): XPromise<CardBindingInfo> {
        // A fresh token is created before the chain starts, so a cancel issued against an earlier
        // binding does not reject this one.
        cancellationToken = CancellationToken()
        // `innerBind` is evaluated before `traceExecution` receives it, so the chain is already
        // running when tracing wraps the promise.
        return YandexPayAnalytics.events.bindNewCard().traceExecution(innerBind(card, callback))
    }

    private fun innerBind(card: NewCard, callback: ChallengeCallback): XPromise<CardBindingInfo> {
        val oAuthToken = payer.oauthToken
        // Without an OAuth token the promise is rejected at once, before any serialization or
        // encryption is done.
        if (oAuthToken == null) {
            return reject(CardBindingServiceError.emptyOAuthToken())
        }
        val cardDataResult = serializeCard(card)
        // A serialization failure becomes a rejected promise rather than a thrown error, so
        // callers see every failure the same way.
        if (cardDataResult.isError) {
            return reject(cardDataResult.error)
        }
        return cardDataCipher.encrypt(cardDataResult.value)
            .flatThen { cipherResult: CardDataCipherResult ->
                newCardBinding(oAuthToken, cipherResult)
            }
            .flatThen { cardBinding: NewCardBindingResponse ->
                verifyBinding(cardBinding)
            }
            .flatThen { bindingVerification: VerifyBindingResponse ->
                startPollingCardBindingInfo(bindingVerification, callback)
            }
    }

    /**
     * Reads false when no binding has been started yet.
     */
    val isCancelled: Boolean get() = cancellationToken?.isCancelled ?: false

    fun cancel() {
        cancellationToken?.cancel()
    }

    private fun serializeCard(card: NewCard): Result<String> {
        // These keys form the plaintext payload that is encrypted next. The raw card data goes to
        // the backend only in encrypted, base64-encoded form.
        val data = MapJSONItem()
            .putString("cvn", card.cvn)
            .putString("card_number", card.cardNumber)
            .putString("expiration_year", card.expirationYear)
            .putString("expiration_month", card.expirationMonth)
        return serializer.serialize(data)
    }

    private fun newCardBinding(
        oAuthToken: String,
        cipherResult: CardDataCipherResult
    ): XPromise<NewCardBindingResponse> {
        // Cancellation is only checked when a step begins. A cancel issued while a request is in
        // flight takes effect at the next step's check.
        if (isCancelled) {
            return reject(CardBindingServiceError.cancelled())
        }
        val request = NewCardBindingRequest(
            oAuthToken,
            serviceToken,
            cipherResult.hashAlgorithm,
            cipherResult.dataEncryptedBase64,
            regionId
        )
        return YandexPayAnalytics.events.bindNewCardBinding()
            .traceExecution(diehardBackendApi.newCardBinding(request))
    }

    private fun verifyBinding(cardBinding: NewCardBindingResponse): XPromise<VerifyBindingResponse> {
        if (isCancelled) {
            return reject(CardBindingServiceError.cancelled())
        }
        // Reaching this point means the new-binding request resolved, so its completion is
        // reported before verification starts.
        YandexPayAnalytics.events.bindNewCardBindingCompleted().report()
        // Only the binding id from the Diehard response is carried forward.
        val request = VerifyBindingRequest(cardBinding.bindingId)
        return YandexPayAnalytics.events.bindNewCardVerify()
            .traceExecution(mobileBackendApi.verifyBinding(request))
    }

    private fun startPollingCardBindingInfo(
        bindingVerification: VerifyBindingResponse,
        callback: ChallengeCallback
    ): XPromise<CardBindingInfo> {
        if (isCancelled) {
            return reject(CardBindingServiceError.cancelled())
        }
        YandexPayAnalytics.events.bindNewCardVerifyCompleted().report()
        // The handler wraps the caller's callback and is used by polling to judge each status
        // response.
        val pollingHandler = CheckBindingPaymentPollingHandler(callback)
        return YandexPayAnalytics.events.bindNewCardPollingStatus()
            .traceExecution(
                performPolling(bindingVerification.purchaseToken, pollingHandler)
            )
    }

    private fun performPolling(
        token: String,
        pollingHandler: CheckBindingPaymentPolling
    ): XPromise<CardBindingInfo> {
        if (isCancelled) {
            return reject(CardBindingServiceError.cancelled())
        }
        // The interval and timeout come from `pollingConfig`. Passing the shared token lets
        // `cancel` stop polling that is already running.
        val options = PollingOptions(
            null,
            PollingFixedIntervalStrategy(pollingConfig.intervalMs),
            pollingConfig.timeoutMs,
            cancellationToken
        )
        // Each poll sends a fresh status request for the purchase token. On success the card id is
        // prefixed, so a `cardId` of 123 yields "card-x123".
        return startPolling(
            { diehardBackendApi.checkBindingPayment(CheckPaymentRequest(token)) },
            { response -> pollingHandler.checkResponse(response) },
            options
        )
            .then { response ->
                CardBindingInfo("card-x${response.cardId}")
            }
            .flatCatch { error: YSError ->
                Log.error("Check status polling failed: ${error.message}")
                // A cancelled polling is reported as the service's own cancellation error
                if (error.message == "Polling cancelled") {
                    reject(CardBindingServiceError.cancelled())
                } else {
                    // Any other polling error is logged and then passed on unchanged.
                    reject(error)
                }
            }
    }
}
