/*
 * Builds a map from each picture key to its uri string. Each entry of the JSON object is read as a
 * nested object with a "uri" field.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.__forEach
import com.yandex.xplat.common.set

open class CardArt {
    public fun getPictures(): Map<String, String> {
        return _pictures
    }
    private var _pictures: Map<String, String>

    constructor(pictures: Map<String, String>) {
        this._pictures = pictures
    }

    companion object {
        @JvmStatic
        fun fromJSONItem(json: MapJSONItem): CardArt {
            val result: MutableMap<String, String> = mutableMapOf()
            json.asMap().__forEach { value, key ->
                val artEntry = value.castAsMapJSONItem()!!
                val uri = artEntry.getString("uri")!!
                result.set(key, uri)
            }
            return CardArt(result)
        }
    }
}
