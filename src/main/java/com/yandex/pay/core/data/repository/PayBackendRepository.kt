/*
 * Serves the payment, card and user-info repositories over one Network. Every call goes through
 * execute, which parses the payload to JSON and sends parse and network failures to the failure
 * callback, turning a 401 response into AuthorizationException. Parsed JSON is read with the xplat
 * parsers. BaseNetworkResponse.fromJSON first checks for a backend error, and only then does a
 * response-specific parser build the result. The user-info call also stores the resolved profile
 * in the UserInfoLoader that ComponentsHolder hands to the pay buttons.
 */
package com.yandex.pay.core.data.repository

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.network.requests.UserInfoRequest
import com.yandex.pay.core.ui.views.presenters.AvatarPresenter
import com.yandex.pay.core.userprofile.UserInfoLoader
import java.net.URL
import com.yandex.pay.core.data.CardID
import com.yandex.pay.core.data.CardNetwork
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.data.PaymentMethodType
import com.yandex.pay.core.data.PaymentToken
import com.yandex.pay.core.data.UserCard
import com.yandex.pay.core.data.ValidationResult
import com.yandex.pay.core.network.Network
import com.yandex.pay.core.network.NetworkError
import com.yandex.pay.core.network.requests.CardsRequest
import com.yandex.pay.core.network.requests.CheckoutRequest
import com.yandex.pay.core.network.requests.ValidateRequest
import com.yandex.pay.core.network.requests.YPayRequest
import com.yandex.pay.core.utils.AuthorizationException
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.yandex.pay.APIError
import com.yandex.xplat.yandex.pay.BaseNetworkResponse
import com.yandex.xplat.yandex.pay.PayCheckoutResponseJsonParser
import com.yandex.xplat.yandex.pay.UserCardsResponseFromJsonItemLambda

/**
 * The payment sheet's repositories over the Pay backend. A refused token (HTTP 401) fails with
 * [AuthorizationException]; a refused order validates to its [ValidationResult].
 */
internal class PayBackendRepository(
    private val network: Network,
    private val resources: Resources,
    private val userInfoLoader: UserInfoLoader,
) : PaymentRepository, UserCardsRepository, UserInfoRepository {

    /** Name and avatar of the signed-in user; the avatar image is loaded from its link. */
    override fun fetch(completion: (AvatarPresenter.Payload) -> Unit) {
        // Loading is delivered synchronously, before the request starts. Data follows only after a
        // successful response.
        completion(AvatarPresenter.Payload.Loading)
        execute(UserInfoRequest(), { }) { json ->
            val data = json.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem()
            // This is the low-dpi avatar link. A missing avatar or lodpiUrl gives null, and the
            // profile then has no image.
            val link = data.get("avatar")?.tryCastAsMapJSONItem()?.getString("lodpiUrl")
            // Downloads and decodes the avatar on the thread of the network callback. runCatching
            // turns any failure, such as a malformed URL or an IO error, into a null image.
            val image = link?.let { url ->
                runCatching { URL(url).openStream().use { BitmapDrawable(resources, BitmapFactory.decodeStream(it)) } }.getOrNull()
            }
            val profile = UserProfile.Resolved(data.tryGetString("name"), image)
            // The profile is stored before completion runs, so the loader already holds it when
            // the presenter receives Data.
            userInfoLoader.store(profile)
            completion(AvatarPresenter.Payload.Data(profile, enabled = true))
        }
    }

    /** The signed-in user's uid, which the card binding's backend calls carry. */
    fun uid(completion: (Result<String>) -> Unit) {
        // Reads data.uid. A non-map body or a missing field throws inside runCatching and becomes
        // a failure result.
        execute(UserInfoRequest(), { completion(Result.failure(it)) }) { json ->
            completion(runCatching { json.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem().tryGetString("uid") })
        }
    }

    override fun validate(orderDetails: OrderDetails, completion: (Result<ValidationResult>) -> Unit) {
        execute(ValidateRequest(orderDetails.toParams()), { completion(Result.failure(it)) }) { json ->
            val base = BaseNetworkResponse.fromJSON(json)
            // A response without a backend error validates to OK.
            val error = if (base.isError) base.error else null
            completion(
                when {
                    error == null -> Result.success(ValidationResult.OK)
                    // A refusal comes back as a success that carries the verdict. The
                    // description's value must be a ValidationResult name, such as
                    // AMOUNT_MISMATCH; otherwise valueOf throws IllegalArgumentException.
                    error is APIError && error.getDesc() != null -> Result.success(ValidationResult.valueOf(error.getDesc()!!.value))
                    else -> Result.failure(error)
                }
            )
        }
    }

    override fun checkout(orderDetails: OrderDetails, card: UserCard, completion: (Result<YandexPayResult.Success>) -> Unit) {
        execute(CheckoutRequest(orderDetails.toParams(), card.id.value), { completion(Result.failure(it)) }) { json ->
            val response = BaseNetworkResponse.fromJSON(json).flatMap(PayCheckoutResponseJsonParser(json))
            completion(
                if (response.isError) {
                    Result.failure(response.error)
                } else {
                    // cardNetwork may be absent, and then the success has a null network.
                    val paid = response.value
                    Result.success(
                        YandexPayResult.Success(
                            PaymentToken(paid.paymentToken),
                            PaymentMethodType.from(paid.paymentMethodType),
                            paid.lastDigits,
                            paid.cardNetwork?.let { CardNetwork.from(it) },
                        )
                    )
                }
            )
        }
    }

    override fun getCards(completion: (Result<List<UserCard>?>) -> Unit) {
        execute(CardsRequest(), { completion(Result.failure(it)) }) { json ->
            val response = BaseNetworkResponse.fromJSON(json).flatMap(UserCardsResponseFromJsonItemLambda(json))
            completion(
                if (response.isError) {
                    Result.failure(response.error)
                } else {
                    // Maps each xplat card to a UserCard. An unknown network makes
                    // CardNetwork.from throw. An empty card list stays an empty success.
                    Result.success(response.value.cards.map {
                        UserCard(CardID.from(it.id), it.last4Digits, CardNetwork.from(it.cardNetwork))
                    })
                }
            )
        }
    }

    private fun execute(request: YPayRequest, onFailure: (Throwable) -> Unit, onJson: (JSONItem) -> Unit) {
        // A NetworkError.BadCode with code 401 becomes an AuthorizationException that keeps the
        // error's message, so callers can tell a refused token from other failures. Every other
        // error passes through unchanged.
        network.executeRequest(request, { response ->
            val json = JSONSerializer().deserialize(response.payload)
            if (json.isError) onFailure(json.error) else onJson(json.value)
        }, { error ->
            onFailure(if (error is NetworkError.BadCode && error.responseCode == 401) AuthorizationException(error.message) else error)
        })
    }

    /**
     * The request parameters send currency and country as enum names, for example RUB and RU, and
     * the amount in its xplat form.
     */
    private fun OrderDetails.toParams(): Map<String, Any> = mapOf(
        "merchant_id" to merchant.id,
        "order_id" to order.id,
        "amount" to order.amount.xplat,
        "currency_code" to currencyCode.name,
        "country_code" to countryCode.name,
    )
}
