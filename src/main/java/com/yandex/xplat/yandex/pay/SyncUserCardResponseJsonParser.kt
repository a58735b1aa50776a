/*
 * Holds a card-sync response's JSON and, once given the base response, decodes it with
 * SyncUserCardResponseParser into a Result.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem

internal class SyncUserCardResponseJsonParser(private val json: JSONItem): ((BaseNetworkResponse) -> Result<SyncUserCardResponse>) {
    override fun invoke(baseResponse: BaseNetworkResponse): Result<SyncUserCardResponse> {
        return decodeJSONItem(this.json, SyncUserCardResponseParser(baseResponse))
    }
}
