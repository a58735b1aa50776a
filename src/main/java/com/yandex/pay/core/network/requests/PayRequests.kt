/*
 * Declares the sheet's requests to the Pay backend as YPayRequest values. Every GET request here
 * sends its parameters in the query and every POST request sends them in the body. None of them
 * adds headers of its own.
 */
package com.yandex.pay.core.network.requests

import java.util.UUID

/*
 * The payment sheet's calls to the Pay backend.
 */

/** The user's cards. */
internal class CardsRequest : YPayRequest {
    /**
     * Each request object gets a new random id, so error messages that name it point to one
     * request.
     */
    override val requestId: String = UUID.randomUUID().toString()
    override val requestPath: String = "cards"
    override val method: HttpMethod = HttpMethod.GET
    override val requestEncoding: RequestEncoding = RequestEncoding.Query

    override fun params(): Map<String, Any> = emptyMap()

    override fun additionalHeaders(): Map<String, String> = emptyMap()
}

/** Whether the backend accepts the order (body: merchant, order, currency, country). */
internal class ValidateRequest(private val order: Map<String, Any>) : YPayRequest {
    override val requestId: String = UUID.randomUUID().toString()
    override val requestPath: String = "validate"
    override val method: HttpMethod = HttpMethod.POST
    override val requestEncoding: RequestEncoding = RequestEncoding.Body

    /**
     * The order map is sent exactly as the caller built it.
     */
    override fun params(): Map<String, Any> = order

    override fun additionalHeaders(): Map<String, String> = emptyMap()
}

/** Pays the order with a card; answers the payment token. */
internal class CheckoutRequest(private val order: Map<String, Any>, private val cardId: String) : YPayRequest {
    override val requestId: String = UUID.randomUUID().toString()
    override val requestPath: String = "checkout"
    override val method: HttpMethod = HttpMethod.POST
    override val requestEncoding: RequestEncoding = RequestEncoding.Body

    /**
     * Adds card_id to a copy of the order, and the right-hand pair wins on a clash. For example,
     * an order already holding card_id=a, with cardId b, sends card_id=b.
     */
    override fun params(): Map<String, Any> = order + ("card_id" to cardId)

    override fun additionalHeaders(): Map<String, String> = emptyMap()
}

/** The cashback share the merchant's pay button offers. */
internal class ButtonCashbackRequest(private val merchantId: String) : YPayRequest {
    override val requestId: String = UUID.randomUUID().toString()
    override val requestPath: String = "button_cashback"
    override val method: HttpMethod = HttpMethod.GET
    override val requestEncoding: RequestEncoding = RequestEncoding.Query

    /**
     * merchant_id is the only query parameter.
     */
    override fun params(): Map<String, Any> = mapOf("merchant_id" to merchantId)

    override fun additionalHeaders(): Map<String, String> = emptyMap()
}
