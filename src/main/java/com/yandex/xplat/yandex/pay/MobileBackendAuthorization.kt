/*
 * Turns an optional OAuth token and uid into an authorization, treating null and empty strings the
 * same. If both are missing the result is a successful null, meaning no authorization. If exactly
 * one is missing, an error naming the missing part is logged and returned. If both are present,
 * they are wrapped in an authorization.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.Log
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.isStringNullOrEmpty
import com.yandex.xplat.common.resultError
import com.yandex.xplat.common.resultValue

/**
 * @suppress
 */
open class MobileBackendAuthorization(
    val oauthToken: String,
    val uid: String
) {

    companion object {
        @JvmStatic
        fun fromAuthorizationPair(oauthToken: String?, uid: String?): Result<MobileBackendAuthorization?> {
            val isOauthNullOrEmpty = isStringNullOrEmpty(oauthToken)
            val isUidNullOrEmpty = isStringNullOrEmpty(uid)

            if (isOauthNullOrEmpty && isUidNullOrEmpty) {
                return resultValue(null)
            }

            if (isOauthNullOrEmpty && !isUidNullOrEmpty) {
                val error = MobileBackendInvalidAuthorizationError.missingOauthError()
                Log.error(error.message)

                return resultError(error)
            }

            if (!isOauthNullOrEmpty && isUidNullOrEmpty) {
                val error = MobileBackendInvalidAuthorizationError.missingUidError()
                Log.error(error.message)

                return resultError(error)
            }

            // Both values were shown non-empty above, so these !! assertions cannot fail here.
            return resultValue(MobileBackendAuthorization(
                oauthToken = oauthToken!!,
                uid = uid!!
            ))
        }
    }
}
