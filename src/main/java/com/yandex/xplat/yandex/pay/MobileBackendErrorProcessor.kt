/*
 * Turns backend error bodies into API errors, tags all other errors with the mobile backend
 * trigger, and accepts every response body without checks.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

open class MobileBackendErrorProcessor : NetworkServiceErrorProcessor {
    override fun extractError(errorBody: JSONItem): NetworkServiceError? {
        val mobileErrorResult = MobileBackendErrorResponse.fromJsonItem(errorBody)

        // If the body does not parse as a backend error response, the result is null and no error
        // is produced from it.
        return if (mobileErrorResult.isError) null else MobileBackendApiError(mobileErrorResult.value)
    }

    override fun validateResponse(body: JSONItem): NetworkServiceError? {
        return null
    }

    override fun wrapError(error: NetworkServiceError): NetworkServiceError {
        // Errors that are already backend API errors are returned unchanged, so only the others
        // get the trigger.
        return if (error is MobileBackendApiError) error else
            error.errorWithTrigger(ExternalErrorTrigger.mobile_backend)
    }
}
