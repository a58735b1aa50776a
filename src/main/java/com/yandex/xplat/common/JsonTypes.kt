/*
 * Helpers over JSONItem that switch on its kind: a readable kind name, coercion to a 32-bit Int,
 * conversion to plain Kotlin values, debug text, and running a materializer inside a Result. The
 * two debug functions call each other, so every nested child is shown wrapped in its own
 * "<JSONItem kind: ..., value: ...>" form.
 */
package com.yandex.xplat.common

public fun jsonItemKindToString(kind: JSONItemKind): String {
    return when (kind) {
        JSONItemKind.INTEGER -> "integer"
        JSONItemKind.DOUBLE -> "double"
        JSONItemKind.STRING -> "string"
        JSONItemKind.BOOLEAN -> "boolean"
        JSONItemKind.NULL -> "nullItem"
        JSONItemKind.MAP -> "map"
        JSONItemKind.ARRAY -> "array"
    }
}

/**
 * Integer, double and string items go through their own converters; boolean, null, map and array
 * items give null.
 */
public fun jsonItemToInt32(item: JSONItem): Int? {
    return when (item.kind) {
        JSONItemKind.INTEGER -> {
            val i = item as IntegerJSONItem
            i.asInt32()
        }

        JSONItemKind.DOUBLE -> {
            val d = item as DoubleJSONItem
            doubleToInt32(d.value)
        }

        JSONItemKind.STRING -> {
            val s = item as StringJSONItem
            stringToInt32(s.value)
        }

        else -> {
            null
        }
    }
}

public fun jsonItemGetValue(item: JSONItem): Any? {
    return when (item.kind) {
        JSONItemKind.INTEGER -> {
            val i = item as IntegerJSONItem
            // Yields a Long when the item reports isInt64 and an Int otherwise, so callers can
            // receive either boxed type.
            if (i.isInt64) {
                i.asInt64()
            } else {
                i.asInt32()
            }
        }

        JSONItemKind.DOUBLE -> {
            val d = item as DoubleJSONItem
            d.value
        }

        JSONItemKind.STRING -> {
            val s = item as StringJSONItem
            s.value
        }

        JSONItemKind.BOOLEAN -> {
            val b = item as BooleanJSONItem
            b.value
        }

        JSONItemKind.MAP -> {
            val res: MutableMap<String, Any> = mutableMapOf()
            // __forEach passes the value first and the key second.
            val m = item as MapJSONItem
            // Null values are left out of the resulting map
            m.asMap().__forEach { v, k ->
                val value = jsonItemGetValue(v)
                if (value != null) {
                    res[k] = value
                }
            }
            res
        }

        JSONItemKind.ARRAY -> {
            // Unlike maps, arrays keep null elements because map drops nothing; a NULL item itself
            // reaches the else branch and yields null.
            val arr = (item as ArrayJSONItem).asArray()
            arr.map { jsonItemGetValue(it) }
        }

        else -> null
    }
}

public fun jsonItemGetValueDebugDescription(item: JSONItem): String {
    return when (item.kind) {
        JSONItemKind.INTEGER -> {
            val i = item as IntegerJSONItem
            int64ToString(i.asInt64())
        }

        JSONItemKind.DOUBLE -> {
            val d = item as DoubleJSONItem
            doubleToString(d.value)
        }

        JSONItemKind.STRING -> {
            val s = item as StringJSONItem
            "${s.value.quote()}"
        }

        JSONItemKind.BOOLEAN -> {
            val b = item as BooleanJSONItem
            val value = b.value
            if (value) "true" else "false"
        }

        JSONItemKind.NULL -> {
            "null"
        }

        JSONItemKind.MAP -> {
            val m = item as MapJSONItem
            val mapValues: MutableList<String> = mutableListOf()
            // Keys are written inside double quotes as they are, and entries follow the map's
            // iteration order.
            m.asMap().__forEach { value, key ->
                val itemDesc = jsonItemGetDebugDescription(value)
                mapValues.add("\"$key\": $itemDesc")
            }
            "{" + mapValues.join(", ") + "}"
        }

        JSONItemKind.ARRAY -> {
            // An array holding boolean true prints as "[<JSONItem kind: boolean, value: true>]".
            val arr = item as ArrayJSONItem
            val arrayValues = arr.asArray().map { jsonItemGetDebugDescription(it) }
            "[" + arrayValues.join(", ") + "]"
        }
    }
}

public fun jsonItemGetDebugDescription(item: JSONItem): String {
    val valueDescription = jsonItemGetValueDebugDescription(item)
    // Adds the kind name from jsonItemKindToString, so a NULL item shows as "nullItem".
    return "<JSONItem kind: ${jsonItemKindToString(item.kind)}, value: $valueDescription>"
}

/**
 * Runs the materializer and wraps its value with resultValue; a thrown YSError becomes
 * deserializationFailed, any other RuntimeException becomes unknownDeserializationError, and
 * exceptions outside RuntimeException are not caught here.
 */
public fun <T> decodeJSONItem(item: JSONItem, materializer: (JSONItem) -> T): Result<T> {
    try {
        return resultValue(materializer(item))
    } catch (e: RuntimeException) {
        return when (e) {
            is YSError -> resultError(JSONParsingError.deserializationFailed(item, e))
            else -> resultError(JSONParsingError.unknownDeserializationError(item, e))
        }
    }
}
