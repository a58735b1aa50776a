package com.yandex.xplat.common

enum class JSONItemKind { INTEGER, DOUBLE, STRING, BOOLEAN, NULL, MAP, ARRAY }

/**
 * A JSON value; [kind] names its concrete class. The tryCast calls throw a [JSONParsingError] when
 * the item is of another kind, the cast calls give null.
 */
abstract class JSONItem(val kind: JSONItemKind) {
    fun castAsMapJSONItem(): MapJSONItem? = this as? MapJSONItem

    fun tryCastAsMapJSONItem(): MapJSONItem = castAsMapJSONItem() ?: throw castFailed(JSONItemKind.MAP)

    fun castAsStringJSONItem(): StringJSONItem? = this as? StringJSONItem

    fun tryCastAsStringJSONItem(): StringJSONItem = castAsStringJSONItem() ?: throw castFailed(JSONItemKind.STRING)

    fun tryCastAsArrayJSONItem(): ArrayJSONItem = this as? ArrayJSONItem ?: throw castFailed(JSONItemKind.ARRAY)

    private fun castFailed(expected: JSONItemKind): JSONParsingError =
        JSONParsingError("Expected ${jsonItemKindToString(expected)}, got ${jsonItemGetDebugDescription(this)}")
}

/**
 * [isInt64] tells a value that does not fit in 32 bits.
 */
open class IntegerJSONItem private constructor(private val value: Long) : JSONItem(JSONItemKind.INTEGER) {
    val isInt64: Boolean
        get() = value < Int.MIN_VALUE || value > Int.MAX_VALUE

    fun asInt32(): Int = value.toInt()

    fun asInt64(): Long = value

    companion object {
        @JvmStatic
        fun fromInt32(value: Int): IntegerJSONItem = IntegerJSONItem(value.toLong())

        @JvmStatic
        fun fromInt64(value: Long): IntegerJSONItem = IntegerJSONItem(value)
    }
}

open class DoubleJSONItem(val value: Double) : JSONItem(JSONItemKind.DOUBLE)

open class StringJSONItem(val value: String) : JSONItem(JSONItemKind.STRING)

open class BooleanJSONItem(val value: Boolean) : JSONItem(JSONItemKind.BOOLEAN)

open class NullJSONItem : JSONItem(JSONItemKind.NULL)
