/*
 * Factories for the JSONParsingError messages used when a JSON item lacks a key, has a value of
 * the wrong kind under a key, or fails to deserialize; each message includes the item's debug
 * description.
 */
package com.yandex.xplat.common

open class JSONParsingError(message: String) : YSError(message) {
    companion object {
        @JvmStatic
        fun tryGetFailed(item: JSONItem, key: String): JSONParsingError =
            JSONParsingError("No value for key \"$key\" in ${jsonItemGetDebugDescription(item)}")

        @JvmStatic
        fun mapTryGetFailed(item: JSONItem, key: String, kind: JSONItemKind): JSONParsingError =
            JSONParsingError("No ${jsonItemKindToString(kind)} for key \"$key\" in ${jsonItemGetDebugDescription(item)}")

        @JvmStatic
        fun deserializationFailed(item: JSONItem, error: YSError): JSONParsingError =
            JSONParsingError("Failed to deserialize ${jsonItemGetDebugDescription(item)}: ${error.message}")

        /**
         * The cause is printed through its toString, so its class name comes before its message.
         */
        @JvmStatic
        fun unknownDeserializationError(item: JSONItem, error: RuntimeException): JSONParsingError =
            JSONParsingError("Unknown error deserializing ${jsonItemGetDebugDescription(item)}: $error")
    }
}
