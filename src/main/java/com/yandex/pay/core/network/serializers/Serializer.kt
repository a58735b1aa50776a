package com.yandex.pay.core.network.serializers

import com.google.gson.Gson
import kotlin.reflect.KType
import kotlin.reflect.javaType

/**
 * JSON to and from values of the given type (see the reified helpers in SerializerExt.kt).
 */
internal interface Serializer {
    fun <T> decodeFromJson(json: String, type: KType): T

    fun encodeToJson(value: Any, type: KType): String
}

/**
 * [Serializer] by Gson: fields by their property names; values typed Any by their runtime type.
 */
@OptIn(ExperimentalStdlibApi::class)
internal class GsonSerializer(private val gson: Gson = Gson()) : Serializer {
    override fun <T> decodeFromJson(json: String, type: KType): T = gson.fromJson(json, type.javaType)

    override fun encodeToJson(value: Any, type: KType): String = gson.toJson(value, type.javaType)
}
