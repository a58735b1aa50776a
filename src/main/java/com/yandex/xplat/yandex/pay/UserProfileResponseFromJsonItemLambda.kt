/*
 * Builds a UserProfileResponse from a JSON body captured at construction and the status and code
 * of the base response given at call time. The "data" map must carry "name" and "uid" as strings,
 * while both avatar URLs are optional.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem
import com.yandex.xplat.common.undefinedToNull

internal class UserProfileResponseFromJsonItemLambda(private val json: JSONItem) : (BaseNetworkResponse) -> Result<UserProfileResponse> {
    override fun invoke(baseResponse: BaseNetworkResponse): Result<UserProfileResponse> {
        return decodeJSONItem(json) { json ->
            val data = json.tryCastAsMapJSONItem().tryGet("data").tryCastAsMapJSONItem()

            val name = data.tryGetString("name")
            val uid = data.tryGetString("uid")
            // When "avatar" is absent or not a map, avatarJson is null, and the safe calls below
            // then leave both URLs null. Each URL can also be null on its own when its key is
            // missing.
            val avatarJson = undefinedToNull(data.get("avatar")?.castAsMapJSONItem())
            val hIDPIAvatarURL = undefinedToNull(avatarJson?.getString("hidpiUrl"))
            val loDPIAvatarURL = undefinedToNull(avatarJson?.getString("lodpiUrl"))

            UserProfileResponse(
                status = baseResponse.status,
                code = baseResponse.code,
                name = name,
                uid = uid,
                avatarHIDPIUrl = hIDPIAvatarURL,
                avatarLoDPIUrl = loDPIAvatarURL
            )
        }
    }
}
