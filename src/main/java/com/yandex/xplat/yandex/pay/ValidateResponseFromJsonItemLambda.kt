/*
 * Builds a ValidateResponse by copying only the status and code of a base network response,
 * reading no body.
 */
package com.yandex.xplat.yandex.pay

internal object ValidateResponseFromJsonItemLambda : (BaseNetworkResponse) -> ValidateResponse {
    override fun invoke(baseResponse: BaseNetworkResponse): ValidateResponse {
        return ValidateResponse(
            status = baseResponse.status,
            code = baseResponse.code
        )
    }
}
