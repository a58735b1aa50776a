/*
 * Parses the status and code envelope shared by network replies. It yields a BaseNetworkResponse,
 * or an APIError when APIError.isError flags the pair. Any RuntimeException raised while reading
 * is returned as a deserialization failure of the whole JSON. The extension properties at the end
 * expose status and code as properties for this package.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONParsingError
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.resultError
import com.yandex.xplat.common.resultValue

internal open class BaseNetworkResponse {
    public fun getStatus(): String {
        return _status
    }
    private var _status: String

    public fun getCode(): Int {
        return _code
    }
    private var _code: Int = 0

    constructor(status: String, code: Int) {
        this._status = status
        this._code = code
    }

    companion object {
        @JvmStatic
        fun fromJSON(json: JSONItem): Result<BaseNetworkResponse> {
            
            try {
                val map = json.tryCastAsMapJSONItem()
                val status = map.tryGetString("status")
                val code = map.tryGetInt32("code")

                // The data object is read only on error replies, so success replies need not carry
                // it.
                if (APIError.isError(status, code)) {
                    val data = map.tryGet("data")
                    val errorMap = data.tryCastAsMapJSONItem()
                    // The message may be absent. In that case desc stays null and the APIError is
                    // still returned.
                    val desc = errorMap.getString("message")
                    // The message text is turned into an ErrorCodes value by errorCodeFromString.
                    val error = APIError(status, code, if (desc != null) errorCodeFromString(desc) else null)
                    return resultError(error)
                }

                
                return resultValue(BaseNetworkResponse(status, code))
            }
            catch (e: RuntimeException) {
                // This catch also covers a missing status, code or data object, so the caller gets
                // an error Result and nothing is thrown.
                return resultError(JSONParsingError.deserializationFailed(json, e as YSError))
            }
        }
    }
}

// The parsers and lambdas of this package read these as properties.
internal val BaseNetworkResponse.status: String get() = getStatus()
internal val BaseNetworkResponse.code: Int get() = getCode()
