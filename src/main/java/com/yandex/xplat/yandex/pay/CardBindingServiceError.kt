/*
 * Card-binding error that pairs a readable message with a CardBindingServiceErrorCode. Each
 * factory builds one case. The factories that take a payment-check response embed its status and
 * status description through responseDescription, so the message shows what the server returned.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.YSError

internal open class CardBindingServiceError : YSError {
    public fun getCode(): CardBindingServiceErrorCode {
        return _code
    }
    private var _code: CardBindingServiceErrorCode

    constructor(message: String, code: CardBindingServiceErrorCode) : super(message) {
        this._code = code
    }

    companion object {
        @JvmStatic
        fun emptyOAuthToken(): CardBindingServiceError {
            return CardBindingServiceError("Unable to bind a new card: OAuth token is empty.", CardBindingServiceErrorCode.emptyOAuthToken)
        }

        @JvmStatic
        fun cancelled(): CardBindingServiceError {
            return CardBindingServiceError("Card binding operation cancelled", CardBindingServiceErrorCode.cancelled)
        }

        @JvmStatic
        fun undefinedStatus(response: CheckBindingPaymentResponse): CardBindingServiceError {
            return CardBindingServiceError("Undefined binding payment status: " + responseDescription(response), CardBindingServiceErrorCode.undefinedStatus)
        }

        @JvmStatic
        fun challengeInvalidRedirectUrl(response: CheckBindingPaymentResponse): CardBindingServiceError {
            // The URL is wrapped in quotes, so an empty or space-padded value stays visible in the
            // message.
            return CardBindingServiceError("Invalid redirectUrl \"" + response.getRedirectUrl() + "\" in response: " + responseDescription(response), CardBindingServiceErrorCode.challengeInvalidRedirectUrl)
        }

        @JvmStatic
        fun challengeHandlingError(response: CheckBindingPaymentResponse, error: Any): CardBindingServiceError {
            // For a YSError its message is used. Any other value falls back to toString, so
            // non-error objects still yield text.
            val errorMsg: String? = if (error is YSError) error.message else error.toString()
            return CardBindingServiceError("Failed to handle 3ds challenge for response: " + responseDescription(response) + ", error: \"" + errorMsg + "\"", CardBindingServiceErrorCode.challengeHandlingError)
        }

        @JvmStatic
        private fun responseDescription(response: DiehardResponse): String {
            // A missing description prints as "null". For example, status "failed" with no
            // description gives <DiehardResponse: status - failed, desc - null>.
            return "<DiehardResponse: status - " + response.getStatus() + ", desc - " + (response.getStatusDescription() ?: "null") + ">"
        }
    }
}
