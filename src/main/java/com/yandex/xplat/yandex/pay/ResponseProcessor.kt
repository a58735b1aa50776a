/*
 * Turns a network response into a promise of a parsed value. The checks run in order: the body is
 * present, it deserializes to JSON, the JSON is a map with a string "status" and an int "code",
 * the caller's parser succeeds, and the HTTP status is successful. The first step that fails
 * rejects with its own TransportError kind, or with the parser's error.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.NetworkResponse
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resolve
import com.yandex.xplat.common.undefinedToNull

class ResponseProcessor(private val serializer: JSONSerializer) {

    fun <T> extractResponse(requestTag: String, response: NetworkResponse, parse: (JSONItem) -> Result<T>): XPromise<T> {
        // Supplies the standard status/code check as the validation step.
        return extractAndValidateResponse(requestTag, response, { json -> validateResponse(json, requestTag)}, parse )
    }

    /**
     * Returns an error message, or null when the JSON passes.
     */
    private fun validateResponse(json: JSONItem, requestTag: String): String? {

        val mapResponse = json.castAsMapJSONItem()
        if (mapResponse == null) {
            return "Map expected as response of request $requestTag"
        }

        val status = mapResponse.getString("status")
        val code = mapResponse.getInt32("code")

        if (status == null || code == null) {
            return "Either Status or Code field is absent or of improper type in response on $requestTag"
        }

        return null
    }

    private fun <T> extractAndValidateResponse(requestTag: String,
                                               response: NetworkResponse,
                                               validation: (JSONItem) -> String?,
                                               parse: (JSONItem) -> Result<T>): XPromise<T> {
        val body = response.body()
        // A missing body gives null through the safe call and is rejected below as a payload
        // error.
        val payload = undefinedToNull(body?.string())

        if (payload == null) {
            return reject(TransportError.payloadError("No payload in response on $requestTag"))
        }

        val jsonResult = serializer.deserialize(payload)
        if (jsonResult.isError) {
            return reject(TransportError.serializationError("Error deserializing response on $requestTag: ${jsonResult.error.message}"))
        }

        val json = jsonResult.value

        val error = validation(json)
        if (error != null) {
            return reject(TransportError.dataFormatError(error))
        }

        // Parsing runs before the status check, so a failed request whose body parses is rejected
        // as badStatusCode, while a malformed body fails an earlier step first. For example, a 500
        // response without a "code" field ends as dataFormatError, not badStatusCode.
        val parseResult = parse(json)
        if (parseResult.isError) {
            return reject(parseResult.error)
        }

        if (!response.isSuccessful) {
            return reject(TransportError.badStatusCode("Bad status code on $requestTag: ${response.code()}"))
        } else {
            return resolve(parseResult.value)
        }
    }
}
