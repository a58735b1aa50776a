/*
 * Decodes a successful response's JSON into Payload<UserInfoDto> using the serializer of the given
 * YPayApiImpl, then passes only its data to onSuccess.
 */
package com.yandex.pay.core.network

import com.yandex.pay.core.models.dto.Payload
import com.yandex.pay.core.models.dto.UserInfoDto
import kotlin.reflect.typeOf

internal class UserInfoSuccessHandler(
    private val onSuccess: (UserInfoDto) -> Unit,
    private val impl: YPayApiImpl,
) : (NetworkResponse) -> Unit {

    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke(response: NetworkResponse) {
        // typeOf keeps the UserInfoDto argument at runtime so the serializer can decode the inner
        // type; decoding errors are not caught here.
        val responseBody = impl.serializer.decodeFromJson(
            json = response.payload,
            type = typeOf<Payload<UserInfoDto>>()
        ) as Payload<UserInfoDto>

        onSuccess(responseBody.data)
    }
}
