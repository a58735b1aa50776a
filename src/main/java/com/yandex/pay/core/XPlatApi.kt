package com.yandex.pay.core

import com.yandex.pay.core.data.Merchant
import com.yandex.pay.core.network.Network
import com.yandex.pay.core.network.requests.ButtonCashbackRequest
import com.yandex.pay.core.utils.MainThreadRunner
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.yandex.pay.BaseNetworkResponse
import com.yandex.xplat.yandex.pay.ButtonCashbackFromJSONItemLambda

/**
 * The Pay backend's calls for the pay button. Completions run on the main thread.
 */
internal class XPlatApi(private val network: Network) {
    private val mainThreadRunner = MainThreadRunner()

    /** The cashback share of the merchant's button, as the backend writes it ("0.05"). */
    fun buttonCashback(merchant: Merchant, completion: (Result<String>) -> Unit) {
        network.executeRequest(ButtonCashbackRequest(merchant.id), { response ->
            val json = JSONSerializer().deserialize(response.payload)
            val cashback = json.flatMap { item -> BaseNetworkResponse.fromJSON(item).flatMap(ButtonCashbackFromJSONItemLambda(item)) }
            val result = if (cashback.isError) Result.failure(cashback.error) else Result.success(cashback.value.category)
            mainThreadRunner { completion(result) }
        }, { error -> mainThreadRunner { completion(Result.failure(error)) } })
    }
}
