package com.yandex.pay.core.network.requests

import com.yandex.pay.core.network.MimeType
import com.yandex.pay.core.network.serializers.Serializer
import com.yandex.pay.core.network.serializers.encodeToJson
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Represents strategy of encoding request in [Serializer] serializable format to [EncodedRequestParameters] okhttp body.
 */
internal interface RequestEncoding {
    /**
     * Encodes request parameters.
     *
     * @param params Parameters to encode.
     * @param serializer Chosen serializer.
     * @return [EncodedRequestParameters] object containing okhttp specific request body or query parameters.
     */
    fun encodeRequest(params: Map<String, Any>, serializer: Serializer): EncodedRequestParameters

    /**
     * Encoding as body of request.
     */
    object Body : RequestEncoding {
        /**
         * Serializes request object into JSON string and returns it as [RequestBody].
         */
        override fun encodeRequest(params: Map<String, Any>, serializer: Serializer): EncodedRequestParameters {
            // The reified type here is Map<String, Any>, so the serializer gets that static type,
            // not the runtime types of the values.
            val json = serializer.encodeToJson(params)
            // The body is always sent with the JSON media type, even for an empty map.
            val body = json.toRequestBody(MimeType.APPLICATION_JSON.asMediaType())
            return EncodedRequestParameters(body = body)
        }
    }

    /**
     * Encoding as request query parameters.
     */
    object Query : RequestEncoding {
        /**
         * Serializes request object into query parameters.
         */
        override fun encodeRequest(params: Map<String, Any>, serializer: Serializer): EncodedRequestParameters {
            // A string goes as it is; any other value as its JSON text
            val encodedParams = params.mapValues { entry ->
                entry.value as? String ?: serializer.encodeToJson(entry.value)
            }
            // Only the encoded map is passed, so this encoding never builds a request body.
            return EncodedRequestParameters(encodedParams)
        }
    }
}
