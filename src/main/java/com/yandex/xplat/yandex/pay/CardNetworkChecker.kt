/*
 * Removes spaces from the input, rejects an empty or non-numeric result, then tests the digits
 * against each interval pattern of each CardType. The shared instance can be reassigned, and
 * lookup is open, so subclasses can change how detection works.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.stringReplaceAll
import com.yandex.xplat.common.stringToInt64
import com.yandex.xplat.common.substring

// Detects the card network by matching the number prefix against the known intervals;
// a network is returned only when exactly one pattern matches.
public open class CardNetworkChecker {
    companion object {
        @JvmStatic
        var instance = CardNetworkChecker()
    }

    open fun lookup(numStr: String): CardNetworks? {
        var num = stringReplaceAll(numStr, " ", "")

        if (num.length == 0) {
            return null
        }

        if (stringToInt64(num) == null) {
            return null
        }

        var possibleCardNetworks = mutableListOf<CardNetworks>()

        // A match is added once per matching pattern. So even one network that matches two of its
        // own patterns makes the result null.
        for (cardType in CardType.allCardTypes) {
            for (pattern in cardType.patterns) {
                var intervalStart = pattern.intervalStart
                // A pattern with no end is a single prefix; for example, start "4" acts as the
                // interval 4..4.
                var intervalEnd = pattern.intervalEnd ?: pattern.intervalStart

                var isPossibleCard = isNumberInInterval(num, intervalStart, intervalEnd)
                if (isPossibleCard) {
                    possibleCardNetworks.add(cardType.cardNetwork!!)
                }
            }
        }

        return if (possibleCardNetworks.size == 1) possibleCardNetworks[0] else null
    }

    private fun isNumberInInterval(number: String, intervalStart: String, intervalEnd: String): Boolean {
        // Compare the card number and each interval bound only up to the shorter of their lengths
        var intervalStartNumberLength = number.length.coerceAtMost(intervalStart.length)
        var intervalEndNumberLength = number.length.coerceAtMost(intervalEnd.length)

        var originalNumberPartToCompare = stringToInt64(substring(number, 0, intervalStartNumberLength))!!
        val intervalStartPartToCompare = stringToInt64(substring(intervalStart, 0, intervalStartNumberLength))!!

        if (originalNumberPartToCompare < intervalStartPartToCompare) {
            return false
        }

        originalNumberPartToCompare = stringToInt64(substring(number, 0, intervalEndNumberLength))!!
        val intervalEndPartToCompare = stringToInt64(substring(intervalEnd, 0, intervalEndNumberLength))!!

        // Example: number "22215" against 2221..2720 compares 2221 ≥ 2221, then 2221 ≤ 2720, so it
        // matches. "27211" gives 2721 > 2720 and fails. A short input such as "2" is compared on
        // one digit only and matches any interval whose bounds start with 2.
        return originalNumberPartToCompare <= intervalEndPartToCompare
    }
}
