package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.YSError

/**
 * Which outside party a [NetworkServiceError] came from.
 */
enum class ExternalErrorTrigger { mobile_backend }

open class NetworkServiceError(message: String, val trigger: ExternalErrorTrigger? = null) : YSError(message) {
    open fun errorWithTrigger(trigger: ExternalErrorTrigger): NetworkServiceError = NetworkServiceError(message!!, trigger)
}

/**
 * Turns error bodies and bodies of successful responses of one backend into its errors.
 */
interface NetworkServiceErrorProcessor {
    fun extractError(errorBody: JSONItem): NetworkServiceError?

    fun validateResponse(body: JSONItem): NetworkServiceError?

    fun wrapError(error: NetworkServiceError): NetworkServiceError
}

/**
 * An error the mobile backend answered with; its message is the backend's, else status and code.
 */
open class MobileBackendApiError(val response: MobileBackendErrorResponse) : NetworkServiceError(
    response.message ?: "Mobile backend error: ${response.status}, code ${response.code}, req_id ${response.reqId}",
    ExternalErrorTrigger.mobile_backend
)

/**
 * The response did not get to be a backend answer: no body, no JSON, no status and code, bad HTTP code.
 */
open class TransportError(message: String, trigger: ExternalErrorTrigger? = null) : NetworkServiceError(message, trigger) {
    override fun errorWithTrigger(trigger: ExternalErrorTrigger): NetworkServiceError = TransportError(message!!, trigger)

    companion object {
        @JvmStatic
        fun payloadError(message: String): TransportError = TransportError(message)

        @JvmStatic
        fun serializationError(message: String): TransportError = TransportError(message)

        @JvmStatic
        fun dataFormatError(message: String): TransportError = TransportError(message)

        @JvmStatic
        fun badStatusCode(message: String): TransportError = TransportError(message)
    }
}
