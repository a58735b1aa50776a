/*
 * Holds the current analytics session id, which is built from merchant id, start time and random
 * characters and goes back to a fixed marker when the session closes.
 */
package com.yandex.pay.core.events

import com.yandex.pay.core.data.Merchant

internal class SessionHolder(
    private val merchantDetails: Merchant,
) {
    /**
     * Volatile, so readers on other threads see the latest id.
     */
    @Volatile
    var sessionId: String = OUT_FROM_SESSION
        private set

    fun startSession() {
        val merchantId = merchantDetails.id
        val startSessionTimeStamp = System.currentTimeMillis()
        val postfix = generateRandomPostfix()
        // For merchant id "42" started at 1000 ms, the id is "421000" followed by 13 characters
        // drawn from a 62-character pool.
        sessionId = "$merchantId$startSessionTimeStamp$postfix"
    }

    fun closeSession() {
        sessionId = OUT_FROM_SESSION
    }

    private fun generateRandomPostfix(): String {
        return ('a'..'z').let { it + it.map(Char::uppercaseChar) + ('0'..'9') }
            .let { charPool -> List(POSTFIX_SIZE) { charPool.random() } }
            .joinToString("")
    }

    private companion object {
        private const val OUT_FROM_SESSION = "out_from_session"
        private const val POSTFIX_SIZE = 13
    }
}
