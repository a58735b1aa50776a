/*
 * Each enum keeps its backend string in value. The ToString functions return it, and the
 * FromString functions scan the enum's values for an exact, case-sensitive match, giving null when
 * none matches.
 */
package com.yandex.xplat.yandex.pay

/**
 * The enums of the Pay API with the strings the backend uses for them.
 */
enum class CardNetworks(internal val value: String) {
    /**
     * These are the strings cardNetworkToString sends and cardNetworkFromString accepts.
     */
    amex("AMEX"), jcb("JCB"), maestro("MAESTRO"), mastercard("MASTERCARD"), mir("MIR"), unionPay("UNIONPAY"), visa("VISA")
}

enum class AuthMethods(internal val value: String) {
    panOnly("PAN_ONLY"), cloudToken("CLOUD_TOKEN")
}

enum class PaymentMethodTypes(internal val value: String) {
    card("CARD")
}

enum class OrderItemTypes(internal val value: String) {
    pickup("PICKUP"), shipping("SHIPPING"), discount("DISCOUNT"), promocode("PROMOCODE")
}

/**
 * Only errorCodeFromString reads these codes; a string outside the six gives null.
 */
enum class ErrorCodes(internal val value: String) {
    invalidAmount("INVALID_AMOUNT"), invalidCurrency("INVALID_CURRENCY"), invalidCountry("INVALID_COUNTRY"),
    invalidMerchant("INVALID_MERCHANT"), amountMismatch("AMOUNT_MISMATCH"), amountLimitExceeded("AMOUNT_LIMIT_EXCEEDED")
}

fun cardNetworkToString(value: CardNetworks): String = value.value

/**
 * "MIR" gives mir, while "Mir" matches no value and gives null.
 */
fun cardNetworkFromString(value: String): CardNetworks? = CardNetworks.values().firstOrNull { it.value == value }

fun authMethodToString(value: AuthMethods): String = value.value

fun authMethodFromString(value: String): AuthMethods? = AuthMethods.values().firstOrNull { it.value == value }

fun paymentMethodTypeToString(value: PaymentMethodTypes): String = value.value

fun paymentMethodTypeFromString(value: String): PaymentMethodTypes? =
    PaymentMethodTypes.values().firstOrNull { it.value == value }

fun orderItemTypeToString(value: OrderItemTypes): String = value.value

fun errorCodeFromString(value: String): ErrorCodes? = ErrorCodes.values().firstOrNull { it.value == value }
