package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.NetworkMethod
import com.yandex.xplat.common.RequestEncodingKind
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.SealedNetworkRequest
import com.yandex.xplat.common.decodeJSONItem

/*
 * The requests, answers and settings of card binding (cardbinding.CardBindingService).
 */

enum class ClientPlatform(internal val value: String) { android("android") }

enum class CardBindingServiceErrorCode {
    emptyOAuthToken, cancelled, undefinedStatus, challengeInvalidRedirectUrl, challengeHandlingError
}

/**
 * A card as the user typed it; the year and month as the card shows them.
 */
class NewCard(val cvn: String, val cardNumber: String, val expirationYear: String, val expirationMonth: String)

/**
 * The user a card is bound for; null token: not signed in.
 */
open class Payer(val oauthToken: String?)

/**
 * Shows the bank's 3-D Secure page at [redirectUrl]; the binding goes on once the bank has the answer.
 */
interface ChallengeCallback {
    fun show3ds(redirectUrl: String)
}

/**
 * How often and how long the binding's payment status is asked for.
 */
class CheckPaymentPollingConfig(val intervalMs: Long, val timeoutMs: Long) {
    companion object {
        @JvmStatic
        fun defaultConfig() = CheckPaymentPollingConfig(1000, 5 * 60 * 1000)
    }
}

/**
 * Mobile backend: confirms a binding the processing made; answers with the purchase token to poll.
 */
class VerifyBindingRequest(bindingId: String) : SealedNetworkRequest(
    NetworkMethod.post, "verify_binding", MapJSONItem().putString("binding_id", bindingId),
    MapJSONItem(), MapJSONItem(), RequestEncodingKind.json
)

/**
 * Processing: the encrypted card data for a new binding.
 */
class NewCardBindingRequest(
    oauthToken: String,
    serviceToken: String,
    hashAlgorithm: String,
    cardDataEncrypted: String,
    regionId: Int,
) : SealedNetworkRequest(
    NetworkMethod.post, "bindings",
    MapJSONItem()
        .putString("service_token", serviceToken)
        .putString("hash_algo", hashAlgorithm)
        .putString("card_data_encrypted", cardDataEncrypted)
        .putInt32("region_id", regionId),
    MapJSONItem(), MapJSONItem().putString("Authorization", "OAuth $oauthToken"), RequestEncodingKind.json
)

/**
 * Processing: the status of the binding's payment.
 */
class CheckPaymentRequest(purchaseToken: String) : SealedNetworkRequest(
    NetworkMethod.post, "check_payment", MapJSONItem().putString("purchase_token", purchaseToken),
    MapJSONItem(), MapJSONItem(), RequestEncodingKind.json
)

/**
 * What every processing answer has: a status word and, for failures, its description.
 */
open class DiehardResponse(private val status: String, private val statusDescription: String?) {
    fun getStatus(): String = status

    fun getStatusDescription(): String? = statusDescription
}

/**
 * [redirectUrl]: the 3-D Secure page, while the bank waits for it; [cardId] once bound.
 */
class CheckBindingPaymentResponse(
    status: String,
    statusDescription: String?,
    private val redirectUrl: String?,
    val cardId: String?,
) : DiehardResponse(status, statusDescription) {
    fun getRedirectUrl(): String? = redirectUrl

    companion object {
        @JvmStatic
        fun fromJsonItem(item: JSONItem): Result<CheckBindingPaymentResponse> = decodeJSONItem(item) { json ->
            val map = json.tryCastAsMapJSONItem()
            CheckBindingPaymentResponse(
                map.tryGetString("status"),
                map.getString("status_desc"),
                map.getString("redirect_url"),
                map.getString("card_id")
            )
        }
    }
}
