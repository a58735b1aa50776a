/*
 * Second stage of cashback parsing: using an envelope that is already parsed, reads data.category
 * from the JSON and joins it with the envelope's status and code into a ButtonCashbackResponse.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

internal class ButtonCashbackFromBaseResponseLambda: Function1<JSONItem, ButtonCashbackResponse> {
    
    private var baseResponse: BaseNetworkResponse

    public constructor(baseResponse: BaseNetworkResponse) {
        this.baseResponse = baseResponse
    }

    override fun invoke(json: JSONItem): ButtonCashbackResponse {
        val category = json.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem().tryGet("category").tryCastAsStringJSONItem().value
        return ButtonCashbackResponse(baseResponse.getStatus(), baseResponse.getCode(), category)
    }
}
