/*
 * Accepts a card number only when its character count is in the allowed list, given directly or
 * taken from the network's card type; any other count gives the default validation error.
 */
package com.yandex.xplat.yandex.pay

open class LengthCardNumberValidator(private val lengths: List<Int>) : CardFieldValidator<CardNumberField>() {

    companion object {
        @JvmStatic
        fun withCardNetwork(cardNetwork: CardNetworks): LengthCardNumberValidator {
            val cardType = CardType.cardTypeByNetwork(cardNetwork)

            return LengthCardNumberValidator(cardType.validLengths)
        }
    }

    override fun validate(field: CardNumberField): CardValidationError? {
        // An empty list rejects every number; for example lengths [16] rejects a 15-character
        // value.
        if (!lengths.contains(field.value.count())) {
            return CardValidationError.default
        }

        return null
    }
}
