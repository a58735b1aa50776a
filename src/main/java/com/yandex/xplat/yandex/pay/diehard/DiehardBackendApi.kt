/*
 * Sends card-binding and binding-payment-status requests through one NetworkService and returns
 * promises of the decoded replies. create builds that service with an error processor shaped for
 * this backend: it turns the backend's failure body into a NetworkServiceError, checks nothing in
 * successful bodies and passes errors on unchanged. Each call decodes its reply with the response
 * type's fromJsonItem.
 */
package com.yandex.xplat.yandex.pay.diehard

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.Network
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.decodeJSONItem
import com.yandex.xplat.yandex.pay.CheckBindingPaymentResponse
import com.yandex.xplat.yandex.pay.CheckPaymentRequest
import com.yandex.xplat.yandex.pay.NetworkService
import com.yandex.xplat.yandex.pay.NetworkServiceError
import com.yandex.xplat.yandex.pay.NetworkServiceErrorProcessor
import com.yandex.xplat.yandex.pay.NewCardBindingRequest
import com.yandex.xplat.yandex.pay.NewCardBindingResponse

/**
 * The card-processing backend: new bindings and the status of their payments.
 */
open class DiehardBackendApi(private val networkService: NetworkService) {

    companion object {
        /**
         * A failed answer's body ({"status", "code", "status_desc"}) is rejected as an error with
         * its description (else its status) and code; a body of another form is parsed as usual.
         */
        @JvmStatic
        fun create(network: Network, serializer: JSONSerializer): DiehardBackendApi =
            DiehardBackendApi(NetworkService(network, serializer, object : NetworkServiceErrorProcessor {
                // The cast and reads run inside decodeJSONItem, and asNullable turns a failed
                // decode into null, so a body that is not such a map yields no backend error.
                override fun extractError(errorBody: JSONItem): NetworkServiceError? = decodeJSONItem(errorBody) { json ->
                    val map = json.tryCastAsMapJSONItem()
                    // status_desc comes from getString, whose null falls through the elvis to
                    // status; e.g. {"status":"fail","code":500} without status_desc gives "fail,
                    // code 500".
                    NetworkServiceError("${map.getString("status_desc") ?: map.tryGetString("status")}, code ${map.tryGetInt32("code")}")
                }.asNullable()
                // Returning null accepts every successful body as it is.
                override fun validateResponse(body: JSONItem): NetworkServiceError? = null
                // The error from extractError is kept unchanged, with no extra wrapping.
                override fun wrapError(error: NetworkServiceError): NetworkServiceError = error
            }))
    }

    /**
     * The promise carries the decoded NewCardBindingResponse, or the service's error when the
     * request or decoding fails.
     */
    open fun newCardBinding(request: NewCardBindingRequest): XPromise<NewCardBindingResponse> =
        networkService.performRequest(request, NewCardBindingResponse.Companion::fromJsonItem)

    open fun checkBindingPayment(request: CheckPaymentRequest): XPromise<CheckBindingPaymentResponse> =
        networkService.performRequest(request, CheckBindingPaymentResponse.Companion::fromJsonItem)
}
