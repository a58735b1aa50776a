/*
 * Decodes a reply of the form {binding: {id: ...}} into a response holding the binding id.
 * fromJsonItem runs the parse inside decodeJSONItem, which returns a Result. tryGetString throws a
 * JSONParsingError when the key is absent.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONItemKind
import com.yandex.xplat.common.JSONParsingError
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem
import com.yandex.xplat.common.undefinedToNull

open class NewCardBindingResponse(val bindingId: String) {

    companion object {
        @JvmStatic
        fun fromJsonItem(item: JSONItem): Result<NewCardBindingResponse> =
            decodeJSONItem(item, { json ->
                val map = json.tryCastAsMapJSONItem()

                val binding = map.tryGetMap("binding")
                // The lookup runs in the nested binding map, and the outer map is passed only so
                // the error can report it.
                val bindingId = tryGetString(map, binding, "id")

                NewCardBindingResponse(
                    bindingId = bindingId
                )
            })

        @JvmStatic
        internal fun tryGetString(item: JSONItem, map: Map<String, JSONItem>, key: String): String {
            val value = map[key].undefinedToNull()

            // The key may be missing from the map, or may be present but hold undefined; both
            // count as absent here.
            if (value == null) {
                throw JSONParsingError.mapTryGetFailed(item, key, JSONItemKind.STRING)
            }

            return value.tryCastAsStringJSONItem().value
        }
    }
}
