/*
 * Takes the "data" map from a card-sync response and builds a SyncUserCardResponse from it, adding
 * the base response's status and code.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapJSONItem

internal class SyncUserCardResponseParser(private val baseResponse: BaseNetworkResponse):
    (JSONItem) -> SyncUserCardResponse {
    override fun invoke(item: JSONItem): SyncUserCardResponse {
        val data: MapJSONItem = item.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem()

        // The whole data map goes to UserCard.fromJSONItem, and tryGetValue unwraps its Result
        // inside this parser.
        val userCard = UserCard.fromJSONItem(data).tryGetValue()

        return SyncUserCardResponse(baseResponse.status, baseResponse.code, userCard)
    }
}
