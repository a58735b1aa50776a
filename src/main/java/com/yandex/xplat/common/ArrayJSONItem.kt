/*
 * Wraps a mutable list of JSON items as an array-kind node, with chained appends and
 * bounds-checked reads; getString also checks that the element's kind is STRING before casting.
 */
package com.yandex.xplat.common

open class ArrayJSONItem(private val value: MutableList<JSONItem> = mutableListOf()): JSONItem(JSONItemKind.ARRAY) {
    fun asArray (): MutableList<JSONItem> {
        // Returns the backing list itself, so changes made through it alter this item.
        return this.value
    }

    public fun add(value: JSONItem): ArrayJSONItem {
        this.value.add(value)
        // Returning this lets appends chain, as in item.add(a).add(b).
        return this
    }

    public fun get(index: Int): JSONItem {
        if (index < 0 || index >= this.value.size) {
            throw Error("Index is out of bounds")
        }
        return this.value[index]
    }

    public fun getString(index: Int): String {
        if (index < 0 || index >= this.value.size) {
            throw Error("Index is out of bounds")
        }
        val result = this.value[index]
        if (result.kind != JSONItemKind.STRING) {
            throw Error("Type is not ${JSONItemKind.STRING} at index ${index}. It's ${result.kind}")
        }

        return (result as StringJSONItem).value
    }
}
