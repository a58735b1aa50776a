package com.yandex.xplat.yandex.pay

/**
 * A number prefix, or with [intervalEnd] a range of prefixes of the same length.
 */
internal class CardNumberPattern(val intervalStart: String, val intervalEnd: String? = null)

/**
 * A card network with the public prefixes (IIN ranges) and number lengths of its cards. The
 * ranges of different networks do not overlap, nor do those of one network.
 */
internal class CardType(val cardNetwork: CardNetworks, val patterns: List<CardNumberPattern>, val validLengths: List<Int>) {
    companion object {
        @JvmStatic
        val allCardTypes: List<CardType> = listOf(
            CardType(CardNetworks.visa, listOf(CardNumberPattern("4")), listOf(13, 16, 19)),
            CardType(CardNetworks.mastercard, listOf(CardNumberPattern("51", "55"), CardNumberPattern("2221", "2720")), listOf(16)),
            CardType(CardNetworks.mir, listOf(CardNumberPattern("2200", "2204")), (16..19).toList()),
            CardType(CardNetworks.amex, listOf(CardNumberPattern("34"), CardNumberPattern("37")), listOf(15)),
            CardType(CardNetworks.jcb, listOf(CardNumberPattern("3528", "3589")), (16..19).toList()),
            CardType(CardNetworks.unionPay, listOf(CardNumberPattern("62")), (16..19).toList()),
            CardType(
                CardNetworks.maestro,
                listOf("5018", "5020", "5038", "5893", "6304", "6759", "6761", "6762", "6763").map { CardNumberPattern(it) },
                (12..19).toList()
            )
        )

        @JvmStatic
        fun cardTypeByNetwork(cardNetwork: CardNetworks): CardType = allCardTypes.first { it.cardNetwork == cardNetwork }
    }
}

abstract class CardFieldValidator<T> {
    abstract fun validate(field: T): CardValidationError?
}

class CardNumberField(val value: String)

class CardValidationError(val message: String) {
    companion object {
        @JvmStatic
        val default: CardValidationError = CardValidationError("Invalid card field")
    }
}
