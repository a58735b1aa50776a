/*
 * Builds one OkHttp client per instance with the auth and session-id interceptors added in that
 * order. It wraps the client with the serializer in NetworkImpl and exposes calls that turn
 * backend answers into domain values through success and failure handlers.
 */
package com.yandex.pay.core.network

import com.yandex.pay.core.YandexPayEnvironment
import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.di.CoreComponent
import com.yandex.pay.core.mappers.xplat.UserInfoXPlatMapper
import com.yandex.pay.core.network.interceptors.AuthInterceptor
import com.yandex.pay.core.network.interceptors.SessionIdInterceptor
import com.yandex.pay.core.network.requests.UserInfoRequest
import com.yandex.pay.core.network.serializers.GsonSerializer
import com.yandex.pay.core.network.serializers.Serializer
import okhttp3.OkHttpClient

/**
 * The Pay backend as the core calls it: every request carries the stored OAuth token and the
 * session id of [core].
 */
internal class YPayApiImpl(core: CoreComponent, environment: YandexPayEnvironment) {

    /**
     * The same serializer is given to NetworkImpl and reachable from the success handler, which is
     * passed this instance.
     */
    val serializer: Serializer = GsonSerializer()

    private val network: Network = NetworkImpl(
        environment,
        OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(core.oAuthTokenStorage))
            .addInterceptor(SessionIdInterceptor(core.sessionHolder))
            .build(),
        serializer,
    )

    /**
     * Each call makes a fresh UserInfoRequest, so a new request id. The answer is mapped by a new
     * UserInfoXPlatMapper before it reaches onSuccess.
     */
    fun fetchUserInfo(onSuccess: (UserProfile.Unresolved) -> Unit, onFailure: (Throwable) -> Unit) {
        network.executeRequest(
            UserInfoRequest(),
            UserInfoSuccessHandler({ onSuccess(UserInfoXPlatMapper().map(it)) }, this),
            UserInfoFailureHandler(onFailure),
        )
    }
}
