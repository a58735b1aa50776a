/*
 * A parameterless GET to user_info with a fresh random id per instance; YPayApiImpl.fetchUserInfo
 * makes one per call.
 */
package com.yandex.pay.core.network.requests

import java.util.UUID

/**
 * The signed-in user's name, uid and avatar.
 */
internal class UserInfoRequest : YPayRequest {
    override val requestId: String = UUID.randomUUID().toString()
    override val requestPath: String = "user_info"
    override val method: HttpMethod = HttpMethod.GET
    override val requestEncoding: RequestEncoding = RequestEncoding.Query

    override fun params(): Map<String, Any> = emptyMap()

    override fun additionalHeaders(): Map<String, String> = emptyMap()
}
