/*
 * Stores a JSON object as a string-keyed map of JSONItem values, with builders and typed readers
 * over it. Each put method wraps a raw value in the matching JSONItem, writes it through set, and
 * returns the same instance so calls can be chained. The IfPresent forms skip the write when the
 * value is null. Readers look the key up, pass the result through undefinedToNull, and check its
 * kind, giving null for a missing key or a kind mismatch. The tryGet forms hand that nullable
 * result to requireNotNull together with a JSONParsingError naming the key and, except for tryGet,
 * the expected kind.
 */
package com.yandex.xplat.common

/**
 * The map passed in is held directly, and asMap returns that same object rather than a copy.
 */
open class MapJSONItem(private val value: MutableMap<String, JSONItem> = mutableMapOf()) : JSONItem(JSONItemKind.MAP) { 
  open fun asMap(): Map<String, JSONItem> { return value }

  open fun put(key: String, value: JSONItem): MapJSONItem {
    set(this.value, key, value)
    return this
  }

  open fun putIfPresent(key: String, value: JSONItem?): MapJSONItem {
    if (value != null) {
      set(this.value, key, value)
    }
    return this
  }

  open fun putInt32(key: String, value: Int): MapJSONItem {
    set(this.value, key, IntegerJSONItem.fromInt32(value))
    return this
  }

  open fun putInt32IfPresent(key: String, value: Int?): MapJSONItem {
    if (value != null) {
      this.putInt32(key, value)
    }

    return this
  }

  open fun putInt64(key: String, value: Long): MapJSONItem {
    set(this.value, key, IntegerJSONItem.fromInt64(value))
    return this
  }

  open fun putBoolean(key: String, value: Boolean): MapJSONItem {
    set(this.value, key, BooleanJSONItem(value))
    return this
  }

  open fun putString(key: String, value: String): MapJSONItem {
    set(this.value, key, StringJSONItem(value))
    return this
  }

  open fun putStringIfPresent(key: String, value: String?): MapJSONItem {
    if (value != null) {
      this.putString(key, value)
    }
    return this
  }

  open fun get(key: String): JSONItem? {
    return value[key].undefinedToNull()
  }

  open fun getArray(key: String): List<JSONItem>? {
    val result = value[key].undefinedToNull()
    // The kind check comes before the cast, so a value of another kind under this key, such as a
    // string, gives null here instead of a failed cast.
    if (result != null && result.kind == JSONItemKind.ARRAY) {
      return (result as ArrayJSONItem).asArray();
    }

    return null
  }

  open fun getMap(key: String): Map<String, JSONItem>? {
    val result = value[key].undefinedToNull()
    if (result != null && result.kind == JSONItemKind.MAP) {
      return (result as MapJSONItem).asMap();
    }

    return null
  }

  open fun getInt32(key: String): Int? {
    // Unlike the other typed readers, there is no kind check here; turning the item into an Int is
    // left entirely to jsonItemToInt32.
    val result = value[key].undefinedToNull() ?: return null
    return jsonItemToInt32(result)
  }

  open fun getBoolean(key: String): Boolean? {
    val result = value[key].undefinedToNull()
    if (result != null && result.kind == JSONItemKind.BOOLEAN) {
      return (result as BooleanJSONItem).value
    }

    return null
  }

  open fun getString(key: String): String? {
    val result = value[key].undefinedToNull()
    if (result != null && result.kind == JSONItemKind.STRING) {
      return (result as StringJSONItem).value
    }

    return null
  }

  open fun tryGet(key: String): JSONItem {
    return requireNotNull(this.get(key), JSONParsingError.tryGetFailed(this, key))
  }

  open fun tryGetInt32(key: String): Int {
    // The error names INTEGER as the expected kind, since getInt32 is the reader used.
    return requireNotNull(this.getInt32(key), JSONParsingError.mapTryGetFailed(this, key, JSONItemKind.INTEGER))
  }

  open fun tryGetString(key: String): String {
    return requireNotNull(this.getString(key), JSONParsingError.mapTryGetFailed(this, key, JSONItemKind.STRING))
  }

  open fun tryGetBoolean(key: String): Boolean {
    return requireNotNull(this.getBoolean(key), JSONParsingError.mapTryGetFailed(this, key, JSONItemKind.BOOLEAN))
  }

  open fun tryGetMap(key: String): Map<String, JSONItem> {
    return requireNotNull(this.getMap(key), JSONParsingError.mapTryGetFailed(this, key, JSONItemKind.MAP))
  }

  open fun tryGetArray(key: String): List<JSONItem> {
    return requireNotNull(this.getArray(key), JSONParsingError.mapTryGetFailed(this, key, JSONItemKind.ARRAY))
  }
}
