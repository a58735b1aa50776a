/*
 * Asks the API for this merchant's button cashback and passes the caller a whole percent built
 * from the returned decimal string. Failures from the API and strings that cannot be parsed both
 * reach the completion as Result.failure.
 */
package com.yandex.pay.core.data.repository

import com.yandex.pay.core.XPlatApi
import com.yandex.pay.core.data.Merchant

/**
 * В этом классе собраны методы для получения кэшбека
 */
internal class CashbackRepository(
    private val xplatApiProvider: () -> XPlatApi,
    private val merchant: Merchant,
) {

    /**
     * The provider is invoked on every access, so each request uses whichever API instance it
     * returns at that moment.
     */
    private val api: XPlatApi
        get() = xplatApiProvider.invoke()

    fun getButtonCashback(completion: (Result<Int>) -> Unit) {
        api.buttonCashback(merchant) { result ->
            result.fold(
                onSuccess = { completion(toPercentResult(it)) },
                onFailure = { completion(Result.failure(it)) },
            )
        }
    }

    private fun toPercentResult(str: String): Result<Int> {
        return try {
            // For example, "0.05" gives 5, while "0.057" also gives 5 because toInt truncates
            // rather than rounds.
            Result.success((str.toDouble() * 100).toInt())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
