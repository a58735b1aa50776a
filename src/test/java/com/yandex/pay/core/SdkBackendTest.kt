/*
 * Robolectric tests of the pay SDK against a local test backend. setUp builds a fresh backend,
 * initializes the library for merchant m1, stores an OAuth token and starts a session on the
 * shared core component, so every request carries both. The helpers build the mobile backend and
 * card binding clients from that component and wait on promises or callbacks with a latch. The
 * last test points the backend URL system property at a raw socket and then calls
 * server.applySettings(), so later tests see the backend settings again.
 */
package com.yandex.pay.core

import com.yandex.pay.core.data.Merchant
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.data.Uid
import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.di.CoreComponent
import com.yandex.pay.core.di.CoreComponentHolder
import com.yandex.pay.core.network.NetworkError
import com.yandex.pay.core.network.NetworkImpl
import com.yandex.pay.core.network.YPayApiImpl
import com.yandex.pay.core.network.requests.RequestEncoding
import com.yandex.pay.core.network.requests.UserInfoRequest
import com.yandex.pay.core.network.serializers.GsonSerializer
import com.yandex.xplat.common.DefaultNetwork
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.resolve
import com.yandex.xplat.yandex.pay.CardBindingServiceError
import com.yandex.xplat.yandex.pay.CardBindingServiceErrorCode
import com.yandex.xplat.yandex.pay.ChallengeCallback
import com.yandex.xplat.yandex.pay.CheckPaymentPollingConfig
import com.yandex.xplat.yandex.pay.ClientPlatform
import com.yandex.xplat.yandex.pay.MobileBackendApi
import com.yandex.xplat.yandex.pay.MobileBackendApiError
import com.yandex.xplat.yandex.pay.MobileBackendAuthorization
import com.yandex.xplat.yandex.pay.NetworkServiceError
import com.yandex.xplat.yandex.pay.NewCard
import com.yandex.xplat.yandex.pay.Payer
import com.yandex.xplat.yandex.pay.VerifyBindingRequest
import com.yandex.xplat.yandex.pay.cardbinding.CardBindingInfo
import com.yandex.xplat.yandex.pay.cardbinding.CardBindingService
import com.yandex.xplat.yandex.pay.cardbinding.CardDataCipher
import com.yandex.xplat.yandex.pay.diehard.DiehardBackendApi
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pelrera.refresh.TestBackend
import ru.pelrera.refresh.stub.BackendServer

/**
 * The SDK's setup, its HTTP layer and card binding against the replacement server's pay endpoints.
 */
@RunWith(RobolectricTestRunner::class)
class SdkBackendTest {
    /**
     * Made new for each test. It also supplies the card encryption key and the last pay session it
     * saw.
     */
    private lateinit var server: BackendServer
    private lateinit var core: CoreComponent

    @Before
    fun setUp() {
        // The backend is refreshed before the library is initialized, and the token and session
        // then go onto the component that CoreComponentHolder returns.
        server = TestBackend.fresh()
        YandexPayLib.initialize(RuntimeEnvironment.getApplication(), YandexPayLibConfig(Merchant("m1", "Shop", "https://shop")))
        core = CoreComponentHolder.get()
        core.oAuthTokenStorage.save(OAuthToken(TOKEN))
        core.sessionHolder.startSession()
    }

    /** Waits for the promise and gives its value or its error. */
    private fun <T> XPromise<T>.await(): Any? {
        // Both branches store outcome and count down, so the caller gets either the value or the
        // error and tells them apart by type. The 10-second bound fails the test instead of
        // hanging on a promise that never settles.
        val done = CountDownLatch(1)
        var outcome: Any? = null
        then { outcome = it; done.countDown() }.catch { outcome = it; done.countDown() }
        assertTrue("promise settled", done.await(10, TimeUnit.SECONDS))
        return outcome
    }

    /**
     * The authorization always resolves to the shared token with the given uid.
     * backendErrorBecomesItsErrorType passes 9999 to reach a missing binding.
     */
    private fun mobileBackend(uid: String = "4001") = MobileBackendApi.create(
        DefaultNetwork(YandexPayEnvironment.PRODUCTION.baseUrl, core.networkConfig), JSONSerializer(), "service-1",
        { resolve(MobileBackendAuthorization(TOKEN, uid)) }, ClientPlatform.android, "0.2.2", false, null
    )

    /**
     * Builds a binding service from the processing client, the mobile backend client and a cipher
     * made from the server's card key, then starts binding the given number with fixed other card
     * fields. The callback gets the service and the 3-D Secure redirect address, so a test can
     * open the page or cancel mid-challenge.
     */
    private fun cardBinding(number: String = "4242424242424242", callback: (CardBindingService, String) -> Unit): Pair<CardBindingService, XPromise<CardBindingInfo>> {
        val processing = DiehardBackendApi.create(
            DefaultNetwork(YandexPayEnvironment.PRODUCTION.processingUrl, core.networkConfig), JSONSerializer()
        )
        val service = CardBindingService(Payer(TOKEN), "service-1", JSONSerializer(), CardDataCipher(server.payCardKey()),
            mobileBackend(), processing, 225, CheckPaymentPollingConfig(50, 10000))
        val promise = service.bind(NewCard("123", number, "2030", "12"), object : ChallengeCallback {
            override fun show3ds(redirectUrl: String) = callback(service, redirectUrl)
        })
        return service to promise
    }

    @Test
    fun setupThenUserInfoCarriesTokenAndSession() {
        var profile: UserProfile.Unresolved? = null
        val done = CountDownLatch(1)
        // Both callbacks count down the latch. On failure profile stays null, and the !! below
        // fails the test.
        YPayApiImpl(core, YandexPayEnvironment.PRODUCTION).fetchUserInfo({ profile = it; done.countDown() }, { done.countDown() })
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertEquals("Анна Смирнова", profile!!.fullName)
        assertEquals(Uid("4001"), profile!!.userId)
        assertTrue(profile!!.avatarHi.toString().endsWith("/media/avatar-hi.png"))
        // The session started in setUp must be the one the server last saw on a pay request, and
        // its id starts with the merchant id m1.
        assertEquals(core.sessionHolder.sessionId, server.lastPaySession())
        assertTrue(core.sessionHolder.sessionId.startsWith("m1"))
    }

    @Test
    fun cardIsBoundThroughThreeDSecure() {
        var challenges = 0
        val (_, promise) = cardBinding { _, url ->
            challenges++
            // the bank's page, opened as the SDK's 3-D Secure screen would
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        }
        // The cast fails the test if the promise rejected.
        val info = promise.await() as CardBindingInfo

        assertEquals(1, challenges)
        // The bound card is checked by calling the server's cards endpoint directly with the same
        // OAuth header; both the id from the binding and last4 4242 must be in the JSON.
        val cards = OkHttpClient().newCall(Request.Builder().url(YandexPayEnvironment.PRODUCTION.baseUrl + "cards")
            .header("Authorization", "OAuth $TOKEN").build()).execute().body!!.string()
        // Passing the body as the message shows the returned JSON when the check fails.
        assertTrue(cards, cards.contains("\"id\":\"${info.cardId}\"") && cards.contains("\"last4\":\"4242\""))
    }

    @Test
    fun bindingCancelledDuringChallengeEndsAsCancelled() {
        // Cancelling inside the challenge callback, before the page is opened, must reject the
        // promise with the cancelled code and leave isCancelled set.
        val (service, promise) = cardBinding { service, _ -> service.cancel() }
        val error = promise.await() as CardBindingServiceError

        assertEquals(CardBindingServiceErrorCode.cancelled, error.getCode())
        assertTrue(service.isCancelled)
    }

    @Test
    fun refusedCardIsRejectedWithTheProcessingsReasonAndCode() {
        // This number differs from the default only in its last digit and is refused. The callback
        // does nothing, since the test expects no binding to go through.
        val (_, promise) = cardBinding("4242424242424241") { _, _ -> }
        val error = promise.await() as NetworkServiceError

        // The processing's reason and HTTP status are joined into one message: "invalid_card, code
        // 400".
        assertEquals("invalid_card, code 400", error.message)
    }

    @Test
    fun backendErrorBecomesItsErrorType() {
        // The reply for an unknown binding id must surface as MobileBackendApiError, with the 404
        // code and the server's message.
        val error = mobileBackend(uid = "9999").verifyBinding(VerifyBindingRequest("no-such-binding")).await()

        assertEquals(404, (error as MobileBackendApiError).response.code)
        assertEquals("Binding not found", error.message)
    }

    @Test
    fun queryParametersAreEncodedAsValues() {
        // Query encoding turns every value into its string form and leaves the body null: 5
        // becomes "5" and true becomes "true".
        val encoded = RequestEncoding.Query.encodeRequest(mapOf("limit" to 5, "uid" to "4001", "all" to true), GsonSerializer())

        assertEquals(mapOf("limit" to "5", "uid" to "4001", "all" to "true"), encoded.parameters)
        assertEquals(null, encoded.body)
    }

    /** Asks for the user's info through the core's HTTP layer and gives the response or the error. */
    private fun NetworkImpl.await(): Any? {
        // Same latch pattern as the promise helper, but over NetworkImpl's callback API.
        // UserInfoRequest serves as a request that needs the OAuth token.
        val done = CountDownLatch(1)
        var outcome: Any? = null
        executeRequest(UserInfoRequest(), { outcome = it; done.countDown() }, { outcome = it; done.countDown() })
        assertTrue("request settled", done.await(10, TimeUnit.SECONDS))
        return outcome
    }

    @Test
    fun errorReplyFreesItsConnection() {
        val client = OkHttpClient()
        // no OAuth token: 401
        val error = NetworkImpl(YandexPayEnvironment.PRODUCTION, client, GsonSerializer()).await()

        assertEquals(401, (error as NetworkError.BadCode).responseCode)
        // Even after a 401, the response must be closed: one idle connection in this client's pool
        // shows the connection went back for reuse.
        assertEquals(1, client.connectionPool.idleConnectionCount())
    }

    @Test
    fun connectionDroppedInTheBodyFailsTheRequest() {
        // a server that sends a part of the body it announces, then ends the connection
        val socket = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        // Serves two connections, one for each client below. Each gets a 200 header announcing 100
        // bytes and only the start of a JSON body; then output is shut and input read until the
        // client closes.
        thread(isDaemon = true) {
            repeat(2) { socket.accept().use {
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"data\":".toByteArray())
                it.shutdownOutput()
                it.getInputStream().readBytes()
            } }
        }
        val url = "http://127.0.0.1:${socket.localPort}/"
        // The system property sends the SDK's backend requests to this socket.
        // server.applySettings() at the end restores the backend settings for later tests.
        System.setProperty("yandexpay.backend.url", url)

        // A body cut short must map to ServerError in NetworkImpl and to a rejected YSError
        // promise in DefaultNetwork.
        assertTrue(NetworkImpl(YandexPayEnvironment.PRODUCTION, OkHttpClient(), GsonSerializer()).await() is NetworkError.ServerError)
        assertTrue(DefaultNetwork(url, core.networkConfig).execute(VerifyBindingRequest("b1")).await() is YSError)
        socket.close()
        server.applySettings()
    }

    private companion object {
        /**
         * Used by setUp, by the mobile backend authorization, by the payer and by the direct cards
         * request.
         */
        const val TOKEN = "ypay-oauth-1"
    }
}
