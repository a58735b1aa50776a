/*
 * These reified helpers capture the full generic type with typeOf and pass it to the Serializer's
 * KType-based methods, so type arguments such as List<String> are kept.
 */
package com.yandex.pay.core.network.serializers

import com.yandex.pay.core.models.dto.Payload
import kotlin.reflect.typeOf

internal inline fun <reified T : Any> Serializer.decodeFromJson(
    string: String,
): T {
    val kType = typeOf<T>()
    return decodeFromJson(string, kType)
}

internal inline fun <reified T : Any> Serializer.encodeToJson(
    value: T,
): String {
    val kType = typeOf<T>()
    return encodeToJson(value, kType)
}

internal inline fun <reified T : Any> Serializer.decodeFromPayload(
    string: String,
): T {
    // The JSON is decoded as a Payload wrapper, and only its data field is returned.
    val kType = typeOf<Payload<T>>()
    val payload = decodeFromJson<Payload<T>>(string, kType)
    return payload.data
}
