/*
 * Builds a UserCardsResponse from a JSON body captured at construction and the status and code of
 * the base response given at call time. The body must be a map whose "data" map holds a "cards"
 * array. UserCardsResponse.parseCards turns that array into the card list.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem

internal class UserCardsResponseFromJsonItemLambda(private val json: JSONItem) : (BaseNetworkResponse) -> Result<UserCardsResponse> {
    override fun invoke(baseResponse: BaseNetworkResponse): Result<UserCardsResponse> {
        return decodeJSONItem(json) { json ->
            val data = json.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem()
            val cards = UserCardsResponse.parseCards(data.tryGetArray("cards"))
            UserCardsResponse(
                status = baseResponse.status,
                code = baseResponse.code,
                cards = cards
            )
        }
    }
}
