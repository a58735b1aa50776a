/*
 * Parses a JSON object into a mobile backend error response. status, code and req_id are read with
 * tryGet calls, while message is read with getString.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

internal object MobileBackendErrorResponseParser : (JSONItem) -> MobileBackendErrorResponse {
    override fun invoke(json: JSONItem): MobileBackendErrorResponse {
        val map = json.tryCastAsMapJSONItem()

        return MobileBackendErrorResponse(
            status = map.tryGetString("status"),
            code = map.tryGetInt32("code"),
            reqId = map.tryGetString("req_id"),
            message = map.getString("message")
        )
    }
}
