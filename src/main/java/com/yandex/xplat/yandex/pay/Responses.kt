/*
 * Holds the reply types of the pay backend calls. The internal ones add their decoded fields to
 * BaseNetworkResponse's status and code. VerifyBindingResponse and MobileBackendErrorResponse
 * extend nothing and decode themselves from a JSONItem through decodeJSONItem, so callers get a
 * Result instead of a thrown parse error.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.Collections
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem

/*
 * The responses the parsers and lambdas of this package build.
 */

internal class ButtonCashbackResponse(status: String, code: Int, val category: String) : BaseNetworkResponse(status, code)

/**
 * paymentToken and paymentMethodType are non-null, so every checkout response has them, while
 * lastDigits and cardNetwork may be null when the card details are absent.
 */
internal class PayCheckoutResponse(
    status: String,
    code: Int,
    val paymentToken: String,
    val paymentMethodType: PaymentMethodTypes,
    val lastDigits: String?,
    val cardNetwork: CardNetworks?
) : BaseNetworkResponse(status, code)

internal class SyncUserCardResponse(status: String, code: Int, val userCard: UserCard) : BaseNetworkResponse(status, code)

/**
 * Build cards with parseCards so the list already holds only decoded entries; an empty input list
 * gives an empty card list.
 */
internal class UserCardsResponse(status: String, code: Int, val cards: List<UserCard>) : BaseNetworkResponse(status, code) {
    companion object {
        /**
         * Cards that fail to decode are left out.
         */
        @JvmStatic
        fun parseCards(items: List<JSONItem>): List<UserCard> = Collections.mapNotNull(items, UserCardsParseCardsLambda)
    }
}

/**
 * name and uid are required, while either avatar URL may be null and the other still set.
 */
internal class UserProfileResponse(
    status: String,
    code: Int,
    val name: String,
    val uid: String,
    val avatarHIDPIUrl: String?,
    val avatarLoDPIUrl: String?
) : BaseNetworkResponse(status, code)

/**
 * Adds no fields of its own, so a successful validation is told only by the base status and code.
 */
internal class ValidateResponse(status: String, code: Int) : BaseNetworkResponse(status, code)

class VerifyBindingResponse(val purchaseToken: String) {
    companion object {
        /**
         * The Result holds the decoded purchase token, or an error when the item does not decode
         * through VerifyBindingResponseFromJsonItemLambda.
         */
        @JvmStatic
        fun fromJsonItem(item: JSONItem): Result<VerifyBindingResponse> =
            decodeJSONItem(item, VerifyBindingResponseFromJsonItemLambda)
    }
}

/**
 * The body the mobile backend sends with a failed request.
 */
class MobileBackendErrorResponse(val status: String, val code: Int, val reqId: String, val message: String?) {
    companion object {
        /**
         * message is nullable, so a backend error body without one still decodes as long as
         * status, code and reqId are present.
         */
        @JvmStatic
        fun fromJsonItem(item: JSONItem): Result<MobileBackendErrorResponse> =
            decodeJSONItem(item, MobileBackendErrorResponseParser)
    }
}
