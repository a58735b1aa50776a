package com.yandex.xplat.common

import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * Kotlin has no undefined: both forms hand the value back.
 */
@JvmName("undefinedToNullExt")
fun <T> T?.undefinedToNull(): T? = this

fun <T> undefinedToNull(value: T?): T? = value

fun <T> requireNotNull(value: T?, error: YSError): T = value ?: throw error

fun fatalError(message: String): Nothing = throw YSError(message)

fun <K, V> set(map: MutableMap<K, V>, key: K, value: V) {
    map[key] = value
}

/**
 * Truncates toward zero; NaN, infinities and values out of the 32-bit range give null.
 */
fun doubleToInt32(value: Double): Int? =
    if (value.isNaN() || value < Int.MIN_VALUE || value > Int.MAX_VALUE) null else value.toInt()

fun stringToInt32(value: String): Int? = value.toIntOrNull()

fun stringToInt64(value: String): Long? = value.toLongOrNull()

fun int64ToString(value: Long): String = value.toString()

fun doubleToString(value: Double): String = value.toString()

/**
 * The string as a JSON string literal, in quotes and escaped.
 */
fun String.quote(): String = JsonPrimitive(this).toString()

fun split(value: String, separator: String): List<String> = value.split(separator)

fun substring(value: String, start: Int, end: Int? = null): String = value.substring(start, end ?: value.length)

fun stringReplaceAll(value: String, search: String, replacement: String): String = value.replace(search, replacement)

/**
 * UTF-8 percent-encoding; with [spaceAsPlus] a space becomes "+" (form encoding), else "%20".
 */
fun percentEncode(value: String, spaceAsPlus: Boolean): String {
    val encoded = URLEncoder.encode(value, "UTF-8")
    return if (spaceAsPlus) encoded else encoded.replace("+", "%20")
}

/**
 * With [plusAsSpace] a "+" decodes to a space (form encoding), else it stays "+".
 */
fun percentDecode(value: String, plusAsSpace: Boolean): String =
    URLDecoder.decode(if (plusAsSpace) value else value.replace("+", "%2B"), "UTF-8")

fun isStringNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
