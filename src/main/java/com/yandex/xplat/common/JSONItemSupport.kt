/*
 * Converts plain Kotlin values into JSONItem trees and back, recursing through lists and maps.
 * into picks a private overload by runtime type, while from switches on item.kind and casts to the
 * matching item class. Round trips are not exact: an Int goes in through toLong and comes back as
 * a Long.
 */
package com.yandex.xplat.common

/**
 * Utility methods that allow to use lightweight
 * JSONItem values from Kotlin-specific values
 * with as little overhead as possible.
 */
public object JSONItemSupport {
    public fun into(item: Any?): JSONItem {
        // Types other than those listed, such as Float or Short, end in fatalError.
        return when (item) {
            null -> this.into()
            is Int -> this.into(item.toLong())
            is Long -> this.into(item)
            is Double -> this.into(item)
            is String -> this.into(item)
            is Boolean -> this.into(item)
            is List<*> -> this.into(item)
            is Map<*, *> -> this.into(item)
            else -> fatalError("Unknown type of JSON value: $item")
        }
    }

    private fun into(map: Map<*, *>): MapJSONItem {
        // Each key is cast to String, so a map with any other key type throws ClassCastException;
        // the result of put is ignored and the same MapJSONItem is passed along the fold.
        return map.entries.fold(MapJSONItem()) { res, entry -> res.put(entry.key as String, into(entry.value)); res }
    }

    private fun into(array: List<*>): ArrayJSONItem {
        // Elements are added in list order, and nested nulls become NullJSONItem through the
        // public into.
        return array.fold(ArrayJSONItem()) { res, item -> res.add(into(item)); res }
    }

    private fun into(l: Long): IntegerJSONItem {
        return IntegerJSONItem.fromInt64(l)
    }

    private fun into(d: Double): DoubleJSONItem {
        return DoubleJSONItem(d)
    }

    private fun into(string: String): StringJSONItem {
        return StringJSONItem(string)
    }

    private fun into(bool: Boolean): BooleanJSONItem {
        return BooleanJSONItem(bool)
    }

    private fun into(): NullJSONItem {
        return NullJSONItem()
    }

    public fun from(item: JSONItem): Any? {
        return when (item.kind) {
            JSONItemKind.INTEGER -> this.from(item as IntegerJSONItem)
            JSONItemKind.DOUBLE -> this.from(item as DoubleJSONItem)
            JSONItemKind.STRING -> this.from(item as StringJSONItem)
            JSONItemKind.BOOLEAN -> this.from(item as BooleanJSONItem)
            // A NULL item becomes Kotlin null, including when it is a list element or a map value.
            JSONItemKind.NULL -> this.from()
            JSONItemKind.ARRAY -> this.from(item as ArrayJSONItem)
            JSONItemKind.MAP -> this.from(item as MapJSONItem)
        }
    }

    private fun from(item: IntegerJSONItem): Long {
        return item.asInt64()
    }

    private fun from(item: DoubleJSONItem): Double {
        return item.value
    }

    private fun from(string: StringJSONItem): String {
        return string.value
    }

    private fun from(bool: BooleanJSONItem): Boolean {
        return bool.value
    }

    private fun from(): Nothing? {
        return null
    }

    private fun from(map: MapJSONItem): Map<String, Any?> {
        return map.asMap().mapValues { (_, item) -> this.from(item) }
    }

    private fun from(array: ArrayJSONItem): List<Any?> {
        return array.asArray().map { item -> this.from(item) }
    }
}
