/*
 * Wires the library's parts from the config and the core component. The constructor touches
 * nothing of the core, because YandexPayLib.initialize builds this holder before calling
 * CoreComponentHolder.init. So the network, the repositories and the card changer are lazy and
 * reach the core only on first use. A single PayBackendRepository serves as the payment, card and
 * user-info repository. One UserInfoLoader and one CurrentCardChanger are shared by every button
 * facade and every store built here. buildStore gives each payment sheet a fresh AppState. Card
 * binding uses separate xplat networks rather than the OkHttp client.
 */
package com.yandex.pay.core.di

import com.yandex.pay.core.YandexPayEnvironment
import com.yandex.pay.core.YandexPayLibConfig
import com.yandex.pay.core.data.repository.PayBackendRepository
import com.yandex.pay.core.data.repository.PaymentRepository
import com.yandex.pay.core.data.repository.UserCardsRepository
import com.yandex.pay.core.infra.Store
import com.yandex.pay.core.middleware.CurrentCardMiddleware
import com.yandex.pay.core.middleware.PaymentsMiddleware
import com.yandex.pay.core.middleware.SessionMiddleware
import com.yandex.pay.core.middleware.SetupMiddleware
import com.yandex.pay.core.middleware.UserCardsMiddleware
import com.yandex.pay.core.navigation.Router
import com.yandex.pay.core.network.NetworkImpl
import com.yandex.pay.core.network.interceptors.AuthInterceptor
import com.yandex.pay.core.network.interceptors.SessionIdInterceptor
import com.yandex.pay.core.network.serializers.GsonSerializer
import com.yandex.pay.core.state.AppReducer
import com.yandex.pay.core.state.AppState
import com.yandex.pay.core.storage.CurrentCardChanger
import com.yandex.pay.core.XPlatApi
import com.yandex.pay.core.data.repository.CashbackRepository
import com.yandex.pay.core.data.repository.UserInfoRepository
import com.yandex.pay.core.data.resources.ResourceProvider
import com.yandex.pay.core.presentation.ypaybutton.YandexPayButtonFacade
import com.yandex.pay.core.userprofile.UserInfoLoader
import com.yandex.xplat.common.DefaultNetwork
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.yandex.pay.ClientPlatform
import com.yandex.xplat.yandex.pay.MobileBackendApi
import com.yandex.xplat.yandex.pay.MobileBackendAuthorization
import com.yandex.xplat.yandex.pay.Payer
import com.yandex.xplat.yandex.pay.cardbinding.CardBindingService
import com.yandex.xplat.yandex.pay.cardbinding.CardDataCipher
import com.yandex.xplat.yandex.pay.diehard.DiehardBackendApi
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import okhttp3.OkHttpClient

/**
 * What the library keeps from its initialization: the config, and the parts of the payment sheet
 * that are made from the core component (built on first use).
 */
public class ComponentsHolder internal constructor(
    internal val config: YandexPayLibConfig,
) {
    /**
     * The core is read on every access, so this works only after CoreComponentHolder.init has run.
     */
    private val core: CoreComponent get() = CoreComponentHolder.get()

    private val userInfoLoader = UserInfoLoader()

    /**
     * One OkHttp client carries all Pay backend calls. Its interceptors run in the order they were
     * added: auth first, then session id.
     */
    private val network by lazy {
        NetworkImpl(
            YandexPayEnvironment.PRODUCTION,
            OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(core.oAuthTokenStorage))
                .addInterceptor(SessionIdInterceptor(core.sessionHolder))
                .build(),
            GsonSerializer(),
        )
    }

    /**
     * Built once; the three repository properties below all return this same instance.
     */
    private val payBackend by lazy { PayBackendRepository(network, core.applicationContext.resources, userInfoLoader) }

    internal val paymentRepository: PaymentRepository get() = payBackend
    internal val userCardsRepository: UserCardsRepository get() = payBackend
    internal val userInfoRepository: UserInfoRepository get() = payBackend
    /**
     * Shared by each button facade and by the CurrentCardMiddleware of each store.
     */
    internal val currentCardChanger by lazy { CurrentCardChanger(core.prefs) }

    /** What a pay button loads and logs through. */
    internal fun buttonFacade(resourceProvider: ResourceProvider): YandexPayButtonFacade = YandexPayButtonFacade(
        resourceProvider, core.metrica, userInfoRepository, userCardsRepository,
        CashbackRepository({ XPlatApi(network) }, config.merchantDetails), userInfoLoader, currentCardChanger,
    )

    /**
     * Binds new cards for the signed-in user. Card data is encrypted with the processing's RSA
     * public key, the setting yandexpay.processing.key (Base64 of its X.509 form).
     */
    internal fun cardBindingService(): CardBindingService {
        val environment = YandexPayEnvironment.PRODUCTION
        // The token is read once, when the service is built. The lambda and the Payer keep that
        // value, and a null token reaches the authorization as an empty string.
        val token = core.oAuthTokenStorage.load()?.value
        val serializer = JSONSerializer()
        // Reaches the backend's base URL through the xplat DefaultNetwork, not through the OkHttp
        // client. The authorization lambda runs a new uid lookup each time it is called.
        val mobileBackend = MobileBackendApi.create(
            DefaultNetwork(environment.baseUrl, core.networkConfig), serializer, config.merchantDetails.id,
            { authorization(token.orEmpty()) }, ClientPlatform.android, SDK_VERSION, false, null,
        )
        // Processing calls go to the processing URL, which the yandexpay.processing.url setting
        // can override.
        val processing = DiehardBackendApi.create(DefaultNetwork(environment.processingUrl, core.networkConfig), serializer)
        // Throws IllegalArgumentException if the setting is not valid Base64, and
        // InvalidKeySpecException if it is not an X.509 RSA key.
        val key = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.getDecoder().decode(System.getProperty("yandexpay.processing.key", "")))
        )
        return CardBindingService(
            Payer(token), config.merchantDetails.id, serializer, CardDataCipher(key), mobileBackend, processing, REGION_ID,
        )
    }

    /**
     * Turns the callback-based uid lookup into an XPromise. Success fulfills it with the token and
     * the uid. Failure fails it, wrapping any non-YSError in a YSError with that error's message,
     * or an empty message if there is none.
     */
    private fun authorization(token: String): XPromise<MobileBackendAuthorization> {
        val promise = XPromise<MobileBackendAuthorization>()
        payBackend.uid { result ->
            result.onSuccess { promise.fulfill(MobileBackendAuthorization(token, it)) }
            result.onFailure { promise.fail(it as? YSError ?: YSError(it.message.orEmpty())) }
        }
        return promise
    }

    /**
     * A store for one payment sheet, running its middlewares in order: session, first screen,
     * order validation, cards, chosen card.
     */
    internal fun buildStore(router: Router): Store = Store(
        AppState(),
        listOf(
            SessionMiddleware(core.metrica, core.sessionHolder),
            SetupMiddleware(router, core.oAuthTokenStorage),
            PaymentsMiddleware(paymentRepository),
            UserCardsMiddleware(core.metrica, router, userCardsRepository),
            CurrentCardMiddleware(currentCardChanger),
        ),
        AppReducer(router, core.oAuthTokenStorage),
    )

    private companion object {
        // Passed to MobileBackendApi.create right after the client platform.
        const val SDK_VERSION = "0.2.2"
        /** Russia, the region cards are bound in. */
        const val REGION_ID = 225
    }
}
