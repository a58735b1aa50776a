/*
 * Tests the pay button under Robolectric by driving the library's observable values (avatar,
 * cashback, last used card) and checking which child views show and what they read. Before each
 * test the backend is reset and the library is initialized with one merchant and the Russian
 * locale. Each button sits in its own activity at a width given in dp. The signed-in test waits on
 * the main looper until values loaded over the network reach the view. The signed-out test sets
 * the values by hand and idles the looper once. The widths 100, 200 and 300 dp give the buttons
 * the test calls small, medium and large.
 */
package com.yandex.pay.core.ui

import android.app.Activity
import android.os.Looper
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.yandex.pay.core.R
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.YandexPayLibConfig
import com.yandex.pay.core.YandexPayLocale
import com.yandex.pay.core.data.CardNetwork
import com.yandex.pay.core.data.LastUsedCard
import com.yandex.pay.core.data.Merchant
import com.yandex.pay.core.data.OAuthToken
import com.yandex.pay.core.di.CoreComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.pelrera.refresh.TestBackend

/**
 * The pay button against the replacement server: what it loads on attach (avatar, cashback) and
 * how it draws each state at each size.
 */
@RunWith(RobolectricTestRunner::class)
class YandexPayButtonTest {

    @Before
    fun setUp() {
        // The backend is reset before initialize, so every test starts from the same seeded data
        // and no token or value is left over from an earlier test.
        TestBackend.fresh()
        YandexPayLib.initialize(
            RuntimeEnvironment.getApplication(),
            YandexPayLibConfig(Merchant("m1", "Магазин", "https://shop.test"), locale = YandexPayLocale.RU),
        )
    }

    /**
     * Pixels are the dp width times the display density, so 300 dp at density 2.0 gives 600 px.
     * Each call builds a new activity and sets the button's parent as its content view, so the
     * button is attached to a window. Buttons made in one test therefore never share a parent.
     */
    private fun button(widthDp: Int): YandexPayButton {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = YandexPayButton(activity)
        val density = activity.resources.displayMetrics.density
        activity.setContentView(FrameLayout(activity).apply {
            addView(button, FrameLayout.LayoutParams((widthDp * density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        })
        return button
    }

    /**
     * Runs only the tasks already queued on the main looper and does not wait for other threads.
     * It is enough where no request is in flight, unlike TestBackend.until.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The `!!` turns a missing id into a NullPointerException rather than a failed assertion.
     */
    private fun YandexPayButton.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()
    /**
     * Checks only the view's own visibility flag, not whether its parents are shown.
     */
    private fun YandexPayButton.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun signedInButtonShowsAvatarAndCashbackThenTheCard() {
        // The token is stored before the button is built, so the library has it when the button
        // attaches and starts its loads.
        CoreComponentHolder.get().oAuthTokenStorage.save(OAuthToken("ypay-oauth-1"))
        val button = button(300)
        val lib = YandexPayLib.instance
        // Waits twice because the values arrive asynchronously and the view redraws only after
        // they land.
        TestBackend.until("avatar and cashback") { lib.avatar.value != null && lib.cashBack.value != null }
        TestBackend.until("drawn") { button.shown(R.id.yandexpay_avatar) && button.shown(R.id.ypay_plus_text) }
        assertEquals("Оплатить", button.text(R.id.yandexpay_pay_none_personalized_text))
        // Only the leading amount and its space are checked, not the text after them.
        assertTrue(button.text(R.id.plus_text).startsWith("5 "))

        // Setting a last used card switches the button to the card layout: two dots and the last
        // four digits, title hidden, avatar kept.
        lib.lastUsedCard.value = LastUsedCard("4242", CardNetwork.VISA)
        TestBackend.until("card drawn") { button.shown(R.id.yandexpay_card_number) }
        assertEquals("•• 4242", button.text(R.id.yandexpay_card_number))
        assertTrue(button.shown(R.id.yandexpay_avatar) && !button.shown(R.id.yandexpay_pay_none_personalized_text))
    }

    @Test
    fun signedOutButtonShowsTitleAndSmallOrMediumLeaveOutParts() {
        // No token is saved here, so nothing is loaded and a single idle is enough to settle the
        // view.
        val large = button(300)
        idle()
        assertEquals("Оплатить с", large.text(R.id.yandexpay_pay_none_personalized_text))
        assertTrue(!large.shown(R.id.yandexpay_logo) && !large.shown(R.id.ypay_plus_text))

        val small = button(100)
        val medium = button(200)
        // The values are set on the shared library instance, so both attached buttons redraw from
        // the same change after one idle.
        YandexPayLib.instance.lastUsedCard.value = LastUsedCard("1111", CardNetwork.MIR)
        YandexPayLib.instance.avatar.value = ColorDrawable(0xFF0000FF.toInt())
        idle()
        // Each size leaves out different parts. The small button keeps only the logo, while the
        // medium one shows the card but not the avatar.
        assertTrue(small.shown(R.id.yandexpay_logo) && medium.shown(R.id.yandexpay_card_number))
        assertTrue(!small.shown(R.id.yandexpay_card_number) && !small.shown(R.id.yandexpay_pay_none_personalized_text))
        assertTrue(!medium.shown(R.id.yandexpay_avatar))
    }
}
