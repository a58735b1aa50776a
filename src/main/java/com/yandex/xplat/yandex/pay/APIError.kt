/*
 * Error for a failed API reply, holding its status string, its numeric code and an optional
 * ErrorCodes description.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.YSError

internal open class APIError : YSError {
    public fun getStatus(): String {
        return _status
    }
    private var _status: String

    public fun getCode(): Int {
        return _code
    }
    private var _code: Int = 0

    public fun getDesc(): ErrorCodes? {
        return _desc
    }
    private var _desc: ErrorCodes? = null

    constructor(status: String, code: Int, desc: ErrorCodes?, message: String = "Unknown API Error") : super(message) {
        this._status = status
        this._code = code
        this._desc = desc
    }

    companion object {
        @JvmStatic
        fun isError(status: String, code: Int): Boolean {
            // A code outside 200–299, or any status other than "success", counts as an error. For
            // example, code 200 with status "fail" is an error.
            return code > 299 || code < 200 || status != "success"
        }
    }
}
