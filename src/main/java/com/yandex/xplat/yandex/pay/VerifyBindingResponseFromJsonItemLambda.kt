/*
 * Decodes a binding verification reply into a VerifyBindingResponse. The reply must be a top-level
 * JSON map with a "purchase_token" string.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

internal object VerifyBindingResponseFromJsonItemLambda : (JSONItem) -> VerifyBindingResponse {
    override fun invoke(json: JSONItem): VerifyBindingResponse {
        return VerifyBindingResponse(
            purchaseToken = json.tryCastAsMapJSONItem().tryGetString("purchase_token")
        )
    }
}
