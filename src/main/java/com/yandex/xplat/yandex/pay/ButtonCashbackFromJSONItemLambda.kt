/*
 * First stage of cashback parsing: keeps the raw JSON and, once an envelope has been parsed,
 * decodes that same JSON with ButtonCashbackFromBaseResponseLambda, returning its Result.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem

internal class ButtonCashbackFromJSONItemLambda: Function1<BaseNetworkResponse, Result<ButtonCashbackResponse>> {
    
    private var json: JSONItem

    public constructor(json: JSONItem) {
        this.json = json
    }

    override fun invoke(baseResponse: BaseNetworkResponse): Result<ButtonCashbackResponse> {
        return decodeJSONItem(json, ButtonCashbackFromBaseResponseLambda(baseResponse))
    }
}
