/*
 * Checks that CardNetworkChecker finds a card network from a typed number's prefix, and that
 * LengthCardNumberValidator applies each network's length rule. A lookup gives null when the
 * prefix matches no network or still fits more than one. The validator returns null for a valid
 * number and CardValidationError.default otherwise.
 */
package com.yandex.xplat.yandex.pay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CardHelpersTest {
    private val checker = CardNetworkChecker.instance

    @Test
    fun cardNumberNetworkAndLengthAreChecked() {
        // Spaces are allowed in a lookup, but a dash makes the number unknown.
        assertEquals(CardNetworks.visa, checker.lookup("4111 1111 1111 1111"))
        assertEquals(CardNetworks.mastercard, checker.lookup("2221 0000"))
        assertEquals(CardNetworks.mir, checker.lookup("2202"))
        assertEquals(CardNetworks.amex, checker.lookup("3782 822463 10005"))
        val visa = LengthCardNumberValidator.withCardNetwork(CardNetworks.visa)
        assertNull(visa.validate(CardNumberField("4111111111111111")))
        // Visa accepts 16 digits here and rejects 15.
        assertEquals(CardValidationError.default, visa.validate(CardNumberField("411111111111111")))
    }

    @Test
    fun unknownOrAmbiguousNumbersHaveNoNetwork() {
        assertNull(checker.lookup(""))
        assertNull(checker.lookup("4111-1111"))
        assertNull(checker.lookup("9999"))
        // "22" may still become a Mir or a Mastercard number
        assertNull(checker.lookup("22"))
        // "2300" is taken as Mastercard, while "22" is still open.
        assertEquals(CardNetworks.mastercard, checker.lookup("2300"))
        assertEquals(CardNetworks.jcb, checker.lookup("3530"))
        // "3530" is JCB, but "3590" matches no network.
        assertNull(checker.lookup("3590"))
    }

    @Test
    fun lengthsFollowTheNetwork() {
        val amex = LengthCardNumberValidator.withCardNetwork(CardNetworks.amex)
        assertNull(amex.validate(CardNumberField("378282246310005")))
        // Amex accepts 15 digits and rejects 16.
        assertEquals(CardValidationError.default, amex.validate(CardNumberField("3782822463100050")))
        // spaces count: the field is validated as typed
        assertEquals(CardValidationError.default, amex.validate(CardNumberField("3782 822463 10005")))
    }
}
