/*
 * Converts between JSON text and the JSONItem tree: serialize turns items into kotlinx
 * JsonElements and prints them, while deserialize parses text into elements and rebuilds items
 * recursively. Both return a Result, and only deserialize produces an error result.
 */
package com.yandex.xplat.common

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * JSON text to and from [JSONItem]s, parsed by kotlinx.serialization. Numbers without a fraction
 * or exponent become integer items, the others double items.
 */
open class JSONSerializer {
    /**
     * A JsonElement's toString prints compact JSON, and this always wraps it with resultValue.
     */
    open fun serialize(item: JSONItem): Result<String> = resultValue(toElement(item).toString())

    open fun deserialize(json: String): Result<JSONItem> =
        try {
            // Any SerializationException becomes an error result carrying its message. This covers
            // malformed text and an unquoted number that neither longOrNull nor doubleOrNull can
            // read.
            resultValue(fromElement(Json.parseToJsonElement(json)))
        } catch (e: SerializationException) {
            resultError(JSONParsingError("Malformed JSON: ${e.message}"))
        }

    private fun toElement(item: JSONItem): JsonElement = when (item.kind) {
        // Integers go out as a Long whether or not isInt64 is set, so 32-bit and 64-bit values
        // print the same way.
        JSONItemKind.INTEGER -> JsonPrimitive((item as IntegerJSONItem).asInt64())
        JSONItemKind.DOUBLE -> JsonPrimitive((item as DoubleJSONItem).value)
        JSONItemKind.STRING -> JsonPrimitive((item as StringJSONItem).value)
        JSONItemKind.BOOLEAN -> JsonPrimitive((item as BooleanJSONItem).value)
        JSONItemKind.NULL -> JsonNull
        JSONItemKind.ARRAY -> JsonArray((item as ArrayJSONItem).asArray().map { toElement(it) })
        JSONItemKind.MAP -> JsonObject((item as MapJSONItem).asMap().mapValues { toElement(it.value) })
    }

    /**
     * A quoted primitive is always a string, even when it reads "true" or "12". Unquoted ones are
     * tried as a boolean, then as a Long, then as a Double: 42 gives an integer item, 4.2 and 1e3
     * give double items, and 9223372036854775808, past the Long range, also becomes a double.
     */
    private fun fromElement(element: JsonElement): JSONItem = when (element) {
        is JsonNull -> NullJSONItem()
        is JsonPrimitive -> when {
            element.isString -> StringJSONItem(element.content)
            element.content == "true" || element.content == "false" -> BooleanJSONItem(element.content == "true")
            else -> element.longOrNull?.let { IntegerJSONItem.fromInt64(it) }
                ?: DoubleJSONItem(element.doubleOrNull ?: throw SerializationException("Bad number ${element.content}"))
        }
        is JsonArray -> ArrayJSONItem(element.mapTo(mutableListOf<JSONItem>()) { fromElement(it) })
        is JsonObject -> MapJSONItem(element.mapValuesTo(LinkedHashMap<String, JSONItem>()) { fromElement(it.value) })
    }
}
