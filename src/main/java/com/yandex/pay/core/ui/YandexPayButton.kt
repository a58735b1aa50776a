/*
 * Redraws the button in render from four inputs: the size range derived from its width, the colour
 * scheme, and the avatar and last-used card pushed by YandexPayLib's LiveData. Cashback text is
 * updated separately. Attaching registers forever-observers and starts loading through the button
 * facade, and detaching removes the observers. A click goes to the facade before normal click
 * handling.
 */
package com.yandex.pay.core.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.YandexPayLocale
import com.yandex.pay.core.data.LastUsedCard
import com.yandex.pay.core.data.resources.ResourceProvider
import com.yandex.pay.core.databinding.YandexpayPayButtonBinding
import com.yandex.pay.core.di.CoreComponentHolder
import com.yandex.pay.core.extensions.isDarkMode
import com.yandex.pay.core.extensions.toDp
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayButtonSizeRange
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayButtonState
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayViewConfigurator
import com.yandex.pay.core.utils.LanguageCode
import com.yandex.pay.core.utils.getCurrentLocale

/**
 * The pay button. Its width picks the size (below 120 dp SMALL, below 240 dp MEDIUM, else LARGE);
 * on attach it loads (when signed in) the avatar, cards and cashback, and shows them as they
 * arrive (through [YandexPayLib], so every button shows the same).
 * [YandexPayLib.initialize] must run before it is attached.
 */
public class YandexPayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    public enum class ColorScheme { LIGHT, DARK, BY_THEME }

    private val binding = YandexpayPayButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private val configurator = YandexPayViewConfigurator(binding)
    /**
     * Lazy, so the component holder is first read when the facade is used, not while the view is
     * being constructed.
     */
    private val facade by lazy { YandexPayLib.instance.componentsHolder.buttonFacade(ResourceProvider(context)) }
    /**
     * Stays LARGE until the first onSizeChanged measures the real width.
     */
    private var sizeRange = YandexPayButtonSizeRange.LARGE
    private var avatar: Drawable? = null
    private var card: LastUsedCard? = null

    /**
     * Every change re-renders at once, though nothing is drawn before attach.
     */
    public var colorScheme: ColorScheme = ColorScheme.BY_THEME
        set(value) {
            field = value
            render()
        }

    /**
     * Each observer stores its value and re-renders, so the button follows YandexPayLib's shared
     * state.
     */
    private val avatarObserver = Observer<Drawable?> {
        avatar = it
        render()
    }
    private val cardObserver = Observer<LastUsedCard?> {
        card = it
        render()
    }
    /**
     * Cashback skips render and goes straight to the plus text, using the size range current at
     * that moment.
     */
    private val cashbackObserver = Observer<Int> { binding.ypayPlusText.setPlusPoints(it, sizeRange) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val lib = YandexPayLib.instance
        // observeForever is used because a view has no lifecycle owner, and the removeObserver
        // calls in onDetachedFromWindow end these registrations.
        lib.avatar.observeForever(avatarObserver)
        lib.lastUsedCard.observeForever(cardObserver)
        lib.cashBack.observeForever(cashbackObserver)
        render()
        facade.onAttach(colorScheme, sizeRange)
        facade.initializeAvatar()
        // The Pay backend answers only a signed-in user.
        if (CoreComponentHolder.get().oAuthTokenStorage.load() != null) {
            facade.loadAvatar()
            facade.loadUserCards()
            facade.loadCashback()
        }
    }

    override fun performClick(): Boolean {
        facade.onButtonClick()
        return super.performClick()
    }

    override fun onDetachedFromWindow() {
        val lib = YandexPayLib.instance
        lib.avatar.removeObserver(avatarObserver)
        lib.lastUsedCard.removeObserver(cardObserver)
        lib.cashBack.removeObserver(cashbackObserver)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val widthDp = w.toDp
        // The bounds are exclusive, e.g. 119 dp gives SMALL, 120 dp gives MEDIUM, 239 dp gives
        // MEDIUM and 240 dp gives LARGE.
        sizeRange = when {
            widthDp < SMALL_MAX_DP -> YandexPayButtonSizeRange.SMALL
            widthDp < MEDIUM_MAX_DP -> YandexPayButtonSizeRange.MEDIUM
            else -> YandexPayButtonSizeRange.LARGE
        }
        // Posted: a layout pass must not request another one from within onSizeChanged.
        post { render() }
    }

    private fun render() {
        // The colour setter and posted renders can run while the button is detached; nothing is
        // drawn then.
        if (!isAttachedToWindow) return
        // Copied into locals so the mutable nullable fields smart-cast to non-null inside the
        // branches below.
        val avatar = avatar
        val card = card
        val state = when {
            card != null && avatar != null -> YandexPayButtonState.Personalized(card, avatar)
            card != null -> YandexPayButtonState.OnlyCard(card)
            avatar != null -> YandexPayButtonState.OnlyAvatar(avatar)
            else -> YandexPayButtonState.NoPersonalized
        }
        configurator.render(sizeRange, colorScheme, languageCode(), state)
        val dark = when (colorScheme) {
            ColorScheme.LIGHT -> false
            ColorScheme.DARK -> true
            ColorScheme.BY_THEME -> resources.isDarkMode
        }
        // Makes a new drawable on every render: a black or white fill, a 1 px grey stroke, and
        // corners of 8 dp in pixels, e.g. 24 px at density 3.
        binding.root.background = GradientDrawable().apply {
            setColor(if (dark) Color.BLACK else Color.WHITE)
            setStroke(1, Color.GRAY)
            cornerRadius = 8 * resources.displayMetrics.density
        }
        val textColor = if (dark) Color.WHITE else Color.BLACK
        binding.yandexpayPayNonePersonalizedText.setTextColor(textColor)
        binding.yandexpayCardNumber.setTextColor(textColor)
    }

    /**
     * Takes the label language from the library config. SYSTEM gives RU only when the context's
     * locale language equals LanguageCode.RU's code, and EN otherwise.
     */
    private fun languageCode(): LanguageCode = when (YandexPayLib.instance.componentsHolder.config.locale) {
        YandexPayLocale.RU -> LanguageCode.RU
        YandexPayLocale.EN -> LanguageCode.EN
        YandexPayLocale.SYSTEM ->
            if (context.getCurrentLocale().language == LanguageCode.RU.code) LanguageCode.RU else LanguageCode.EN
    }

    private companion object {
        const val SMALL_MAX_DP = 120
        const val MEDIUM_MAX_DP = 240
    }
}
