/*
 * Tests how backend responses become typed results. ResponseProcessor checks an HTTP response,
 * deserializes its body and hands the JSON to a parse function. BaseNetworkResponse.fromJSON reads
 * the status and code envelope, and its flatMap chains a parser for the specific response.
 * MobileBackendErrorProcessor turns error bodies and transport failures into errors. Responses are
 * built in memory from a code and a body string, and settle captures what the promise settled
 * with.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.NetworkResponse
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.YSError
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ResponseParsingTest {
    private val serializer = JSONSerializer()

    /**
     * Used only with well-formed text.
     */
    private fun json(text: String): JSONItem = serializer.deserialize(text).value

    /**
     * The card lists "NEW_METHOD" beside PAN_ONLY so that an unknown auth method has to be
     * dropped. Its logo is nested under card_art and pictures.
     */
    private fun card(id: String, network: String) =
        """{"id":"$id","uid":7,"last4":"4242","card_network":"$network","issuer_bank":"BANK","bin":"424242",
            "allowed_auth_methods":["PAN_ONLY","NEW_METHOD"],"card_art":{"pictures":{"logo":{"uri":"https://x/l.png"}}}}"""

    /**
     * The second card's "UNKNOWN" network should make it undecodable.
     */
    private val cardsBody = """{"status":"success","code":200,"data":{"cards":[${card("c1", "VISA")},${card("c2", "UNKNOWN")}]}}"""

    /**
     * isSuccessful follows the code's 2xx range, so 500 counts as failed. A null body gives no
     * ResponseBody.
     */
    private fun response(code: Int, body: String?) = object : NetworkResponse {
        override fun code() = code
        override val isSuccessful = code in 200..299
        override fun body(): ResponseBody? = body?.toResponseBody()
    }

    /** The cards request's parse step, as a backend client chains it. */
    private val parseCards: (JSONItem) -> Result<UserCardsResponse> =
        { item -> BaseNetworkResponse.fromJSON(item).flatMap(UserCardsResponseFromJsonItemLambda(item)) }

    /** Runs the processor and gives what the promise settled with. */
    private fun <T> settle(code: Int, body: String?, parse: (JSONItem) -> Result<T>): Any? {
        // The assertions read the outcome right after the call returns. then and catch write to
        // the same variable, so the caller casts it to a response or an error.
        var outcome: Any? = null
        ResponseProcessor(serializer).extractResponse("cards", response(code, body), parse)
            .then { outcome = it }
            .catch { outcome = it }
        return outcome
    }

    @Test
    fun cardsResponseIsParsedAndUndecodableCardsDropped() {
        // Only c1 is kept, because c2's network cannot be decoded.
        val cards = (settle(200, cardsBody, parseCards) as UserCardsResponse).cards
        assertEquals(1, cards.size)
        val card = cards[0]
        assertEquals("c1", card.id)
        assertEquals(CardNetworks.visa, card.cardNetwork)
        // The unknown method is dropped and PAN_ONLY stays.
        assertEquals(listOf(AuthMethods.panOnly), card.allowedAuthMethods)
        // getPictures flattens the nested pictures into a map from name to URI.
        assertEquals(mapOf("logo" to "https://x/l.png"), card.cardArt.getPictures())
    }

    @Test
    fun errorResponseBecomesItsError() {
        val processor = MobileBackendErrorProcessor()
        // The fail body's message and req_id are read into a MobileBackendApiError.
        val error = processor.extractError(json("""{"status":"fail","code":403,"req_id":"r-1","message":"Forbidden"}"""))
                as MobileBackendApiError
        assertEquals("Forbidden", error.message)
        assertEquals("r-1", error.response.reqId)
        // wrapError returns an existing API error unchanged.
        assertSame(error, processor.wrapError(error))
        // A body with a status alone gives no error.
        assertNull(processor.extractError(json("""{"status":"fail"}""")))

        // Any other error is wrapped as a TransportError triggered by the mobile backend.
        val transport = processor.wrapError(TransportError.badStatusCode("bad"))
        assertTrue(transport is TransportError)
        assertEquals(ExternalErrorTrigger.mobile_backend, transport.trigger)
    }

    @Test
    fun apiErrorCarriesItsStatusCodeAndDescription() {
        // The code 400 is kept, and the data message "INVALID_AMOUNT" maps to
        // ErrorCodes.invalidAmount.
        val failed = BaseNetworkResponse.fromJSON(json("""{"status":"fail","code":400,"data":{"message":"INVALID_AMOUNT"}}"""))
        val error = failed.error as APIError
        assertEquals(400, error.getCode())
        assertEquals(ErrorCodes.invalidAmount, error.getDesc())
        // "success" with a code outside 2xx is an error too; a bad body is a parsing error.
        assertTrue(BaseNetworkResponse.fromJSON(json("""{"status":"success","code":500,"data":{}}""")).error is APIError)
        assertTrue(BaseNetworkResponse.fromJSON(json("""{"status":"success"}""")).error !is APIError)
    }

    @Test
    fun processorRejectsInOrderOfItsChecks() {
        fun message(code: Int, body: String?) = (settle(code, body, parseCards) as YSError).message!!
        // The checks run in order: a null body first, then text that is not JSON, then an envelope
        // missing its status or code.
        assertTrue(message(200, null).startsWith("No payload"))
        assertTrue(message(200, "not json").startsWith("Error deserializing"))
        assertTrue(message(200, """{"code":200}""").startsWith("Either Status or Code"))
        // A body that fails to parse is reported even on a bad HTTP code; a good body with a bad code is not accepted.
        assertTrue(settle(500, """{"status":"fail","code":500,"data":{}}""", parseCards) is APIError)
        // For a 500 response, the envelope parses and the card list is empty, yet the HTTP code
        // alone still rejects it.
        assertTrue(message(500, """{"status":"success","code":200,"data":{"cards":[]}}""").startsWith("Bad status code"))
    }

    @Test
    fun otherResponsesAreParsed() {
        fun base(item: JSONItem) = BaseNetworkResponse.fromJSON(item)
        val cashback = json("""{"status":"success","code":200,"data":{"category":"0.05"}}""")
        // The cashback category stays the string from the body.
        assertEquals("0.05", base(cashback).flatMap(ButtonCashbackFromJSONItemLambda(cashback)).value.category)

        val checkout = json("""{"status":"success","code":200,"data":{"payment_token":"tok",
            "payment_method_info":{"type":"CARD","card_last4":"1111","card_network":"MIR"}}}""")
        // The payment token and the card network are read from payment_method_info.
        val paid = base(checkout).flatMap(PayCheckoutResponseJsonParser(checkout)).value
        assertEquals("tok", paid.paymentToken)
        assertEquals(CardNetworks.mir, paid.cardNetwork)
        val unknownType = json("""{"status":"success","code":200,"data":{"payment_token":"t","payment_method_info":{"type":"CASH"}}}""")
        // "CASH" is not a known payment method type, so the whole parse is an error.
        assertTrue(base(unknownType).flatMap(PayCheckoutResponseJsonParser(unknownType)).isError)

        val profile = json("""{"status":"success","code":200,"data":{"name":"Ann","uid":"42"}}""")
        val user = base(profile).flatMap(UserProfileResponseFromJsonItemLambda(profile)).value
        assertEquals("42", user.uid)
        // An absent avatar URL reads as null.
        assertNull(user.avatarHIDPIUrl)

        val sync = json("""{"status":"success","code":200,"data":${card("c9", "MASTERCARD")}}""")
        assertEquals("c9", base(sync).flatMap(SyncUserCardResponseJsonParser(sync)).value.userCard.id)
        // ValidateResponseFromJsonItemLambda takes the parsed envelope rather than JSON and
        // exposes its code.
        assertEquals(200, ValidateResponseFromJsonItemLambda(base(sync).value).getCode())
        // These two responses are parsed from a bare object with no status and code envelope.
        assertEquals("p", VerifyBindingResponse.fromJsonItem(json("""{"purchase_token":"p"}""")).value.purchaseToken)
        assertEquals("b1", NewCardBindingResponse.fromJsonItem(json("""{"binding":{"id":"b1"}}""")).value.bindingId)
        // A binding without an id is an error.
        assertTrue(NewCardBindingResponse.fromJsonItem(json("""{"binding":{}}""")).isError)
    }
}
