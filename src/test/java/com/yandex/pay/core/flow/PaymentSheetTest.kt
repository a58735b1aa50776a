/*
 * Drives the payment sheet end to end under Robolectric against the test backend, with the ru
 * qualifier. Views are found by walking the window's view tree and matching shown widgets by type
 * and label. Robolectric does not start activities on its own, so each step takes the recorded
 * intent, builds the next activity from it and feeds results back by hand. The final result is
 * read from the sheet's result code and intent through the contract's parseResult, as a host
 * would.
 */
package com.yandex.pay.core.flow

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.yandex.authsdk.YandexAuthActivity
import com.yandex.pay.core.OpenYandexPayContract
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.YandexPayLibConfig
import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.data.Amount
import com.yandex.pay.core.data.CardNetwork
import com.yandex.pay.core.data.Merchant
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.data.Order
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.data.ValidationResult
import com.yandex.pay.core.di.CoreComponentHolder
import com.yandex.pay.core.ui.YandexPayActivity
import com.yandex.pay.core.ui.YandexPayButton
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelrera.refresh.TestBackend

/**
 * The payment sheet against the replacement server: the contract opens it, the user signs in,
 * binds and picks a card and pays; back and an invalid order end it with their results.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class PaymentSheetTest {

    /**
     * Each test starts with a fresh backend and a new library initialization for merchant m1.
     */
    @Before
    fun setUp() {
        TestBackend.fresh()
        YandexPayLib.initialize(RuntimeEnvironment.getApplication(), YandexPayLibConfig(Merchant("m1", "Магазин", "https://shop.test")))
    }

    /**
     * The amount goes in as text. anInvalidOrderEndsWithTheValidationFailure passes "0" to get
     * INVALID_AMOUNT.
     */
    private fun order(amount: String) = OrderDetails.builder()
        .setMerchant(Merchant("m1", "Магазин", "https://shop.test"))
        .setOrder(Order("order-1", Amount.from(amount)))
        .build()

    /**
     * Flattens the tree depth first, parent before children: a root with two leaf children gives
     * [root, child0, child1].
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Returns the first view of type T that is on screen and passes the check. The isShown filter
     * skips screens that are still in the tree but hidden.
     */
    private inline fun <reified T : View> Activity.find(crossinline match: (T) -> Boolean = { true }): T? =
        views(window.decorView).filterIsInstance<T>().firstOrNull { it.isShown && match(it) }

    /**
     * Matches labels by prefix, so a label with text after the given words still matches.
     */
    private fun Activity.text(text: String): View? = find<TextView> { it.text.toString().startsWith(text) }

    /**
     * Clicks the view two levels above the label, taking it as the clickable row. The !! fails the
     * test when the label is not on screen.
     */
    private fun Activity.clickRow(text: String) = (text(text)!!.parent.parent as View).performClick()

    /** Opens the sheet as the contract does and gives it with the intent it was opened with. */
    private fun openSheet(orderDetails: OrderDetails): YandexPayActivity {
        // Using the contract's createIntent gives the sheet the same extras a host launch would.
        val intent = OpenYandexPayContract().createIntent(RuntimeEnvironment.getApplication(), orderDetails)
        return Robolectric.buildActivity(YandexPayActivity::class.java, intent).setup().get()
    }

    private fun YandexPayActivity.result(): YandexPayResult {
        val shadow = shadowOf(this)
        // Parses the code and intent the sheet set, in the same way the host's launcher would.
        return OpenYandexPayContract().parseResult(shadow.resultCode, shadow.resultIntent)
    }

    @Test
    fun payFromTheButtonThroughSignInANewCardWith3dsAndCardChoice() {
        // the host: a pay button that launches the contract
        val hostController = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = hostController.get()
        var hostResult: YandexPayResult? = null
        // The launcher is registered before start and resume, since AndroidX rejects registration
        // once an activity is started.
        val launcher = host.registerForActivityResult(OpenYandexPayContract()) { hostResult = it }
        hostController.start().resume()
        val button = YandexPayButton(host).apply { setOnClickListener { launcher.launch(order("250.00")) } }
        host.setContentView(button)
        button.performClick()
        // The click only records the launch; the sheet is then built from that recorded intent.
        val sheetIntent = shadowOf(host).nextStartedActivityForResult
        val sheet = Robolectric.buildActivity(YandexPayActivity::class.java, sheetIntent.intent).setup().get()

        // sign-in: the stand-in lists the seeded account; its token is stored
        TestBackend.until("sign-in opened") { shadowOf(sheet).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(sheet).nextStartedActivityForResult
        val account = Robolectric.buildActivity(YandexAuthActivity::class.java, signIn.intent).setup().get()
        account.find<Button> { it.text == "Анна Смирнова" }!!.performClick()
        // The account screen's result is handed back to the sheet by hand, as the system would do
        // on return.
        shadowOf(sheet).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(account).resultIntent)
        assertEquals("ypay-oauth-1", CoreComponentHolder.get().oAuthTokenStorage.load()?.value)

        // no cards yet: add one; 3-D Secure is passed by opening its page
        TestBackend.until("card list") { sheet.text("Добавить карту") != null }
        sheet.clickRow("Добавить карту")
        TestBackend.until("new card screen") { sheet.find<EditText>() != null }
        // The fields come back in tree order: number, expiry and code.
        val fields = views(sheet.window.decorView).filterIsInstance<EditText>()
        // The number and expiry are typed with spaces and a slash, the way the fields show them.
        fields[0].setText("4242 4242 4242 4242")
        fields[1].setText("12/30")
        fields[2].setText("123")
        sheet.find<Button> { it.text == "Привязать карту" }!!.performClick()
        TestBackend.until("3-D Secure page") { sheet.find<WebView>() != null }
        // Robolectric's WebView loads nothing, so the page at its last loaded address is fetched
        // directly.
        URL(shadowOf(sheet.find<WebView>()).lastLoadedUrl).readBytes()

        // back on the list with the new card chosen; pay with it
        TestBackend.until("bound card listed") { sheet.text("•••• 4242") != null }
        sheet.clickRow("•••• 4242")
        // The wait includes isEnabled, because a click on a disabled button would do nothing.
        TestBackend.until("pay button ready") { sheet.find<Button> { it.text.startsWith("Оплатить") && it.isEnabled } != null }
        sheet.find<Button> { it.text.startsWith("Оплатить") }!!.performClick()
        TestBackend.until("sheet finished") { sheet.isFinishing }

        // The sheet's result goes back to the host, which makes the launcher callback set
        // hostResult.
        shadowOf(host).receiveResult(sheetIntent.intent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        val success = hostResult as YandexPayResult.Success
        assertTrue(success.paymentToken.value.startsWith("pay-token-"))
        assertEquals("4242", success.lastFourDigits)
        assertEquals(CardNetwork.VISA, success.cardNetwork)
        // the button now shows the card the user paid with
        assertEquals("4242", YandexPayLib.instance.lastUsedCard.value?.last4Digits)
    }

    @Test
    fun backOnTheFirstScreenCancels() {
        CoreComponentHolder.get().oAuthTokenStorage.save(OAuthToken("ypay-oauth-1"))
        // The token is stored beforehand, so the sheet opens straight on the card list without
        // sign-in.
        val sheet = openSheet(order("250.00"))
        TestBackend.until("card list") { sheet.text("Добавить карту") != null }
        sheet.onBackPressedDispatcherCompat()
        TestBackend.until("sheet finished") { sheet.isFinishing }
        assertEquals(YandexPayResult.Cancelled, sheet.result())
    }

    @Test
    fun anInvalidOrderEndsWithTheValidationFailure() {
        CoreComponentHolder.get().oAuthTokenStorage.save(OAuthToken("ypay-oauth-1"))
        // An amount of 0 must end the sheet by itself, with no user step.
        val sheet = openSheet(order("0"))
        TestBackend.until("sheet finished") { sheet.isFinishing }
        assertEquals(YandexPayResult.Failure.Validation(ValidationResult.INVALID_AMOUNT), sheet.result())
    }

    /**
     * The deprecation warning for onBackPressed stays confined to this one wrapper.
     */
    @Suppress("DEPRECATION")
    private fun Activity.onBackPressedDispatcherCompat() = onBackPressed()
}
