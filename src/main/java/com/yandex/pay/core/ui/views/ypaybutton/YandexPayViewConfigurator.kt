/*
 * Renders the pay button's inner views from a size, a colour scheme, a language and a button
 * state. `render` first stores the state, then branches on size. MEDIUM and LARGE branch again on
 * the state into helpers, each of which fills in text and drawables, adjusts constraints and sets
 * the visibility of all four content views (logo, plain title text, card number, avatar). The logo
 * resource comes from `yPayIcon`, which combines the library's configured locale with the colour
 * scheme. The only state kept between calls is `lastState` and the `binding` passed in, so
 * repeated `render` calls redraw the same views in place.
 */
package com.yandex.pay.core.ui.views.ypaybutton

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.pay.core.R
import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.YandexPayLocale
import com.yandex.pay.core.data.LastUsedCard
import com.yandex.pay.core.databinding.YandexpayPayButtonBinding
import com.yandex.pay.core.extensions.getCompatDrawable
import com.yandex.pay.core.extensions.nightModeFlags
import com.yandex.pay.core.extensions.getStringWithLocale
import com.yandex.pay.core.extensions.hide
import com.yandex.pay.core.extensions.isDarkMode
import com.yandex.pay.core.extensions.show
import com.yandex.pay.core.ui.YandexPayButton
import com.yandex.pay.core.utils.CardDetailsFormatter
import com.yandex.pay.core.utils.LanguageCode
import com.yandex.pay.core.utils.getCurrentLocale

/**
 * Holds no views of its own and writes every change straight into the supplied binding, so it must
 * be used on the thread that owns those views.
 */
internal class YandexPayViewConfigurator(
    private val binding: YandexpayPayButtonBinding,
) {

    /**
     * Read from the root view on every access rather than cached, so resources and night mode
     * always follow the view's current context.
     */
    private val context: Context get() = binding.root.context

    /**
     * One formatter serves every render; card titles and network images are all built in its
     * PAY_BUTTON mode.
     */
    private val formatter = CardDetailsFormatter(CardDetailsFormatter.Context.PAY_BUTTON)

    /**
     * Starts as NoPersonalized, so a first `render` without a state shows the generic title.
     */
    private var lastState: YandexPayButtonState = YandexPayButtonState.NoPersonalized

    fun render(
        size: YandexPayButtonSizeRange,
        colorScheme: YandexPayButton.ColorScheme,
        languageCode: LanguageCode,
        state: YandexPayButtonState = lastState,
    ) {
        // Stored before drawing so that a later call that only changes size, scheme or language
        // can omit `state` and replay the last one.
        lastState = state
        // Resized for every size, including SMALL, before the layout branch runs.
        binding.ypayPlusText.changeSize(size)

        // SMALL ignores both state and language, but the state was still saved above, so moving
        // back to MEDIUM or LARGE restores the personalised content.
        when (size) {
            YandexPayButtonSizeRange.SMALL -> renderSmall(
                colorScheme = colorScheme,
            )
            YandexPayButtonSizeRange.MEDIUM -> renderMedium(
                state = state,
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
            YandexPayButtonSizeRange.LARGE -> renderLarge(
                state = state,
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
        }
    }

    @Suppress("MagicNumber")
    private fun renderSmall(
        colorScheme: YandexPayButton.ColorScheme,
    ) = with(binding) {
        // Constraining the logo to both the start and end of the root centres it horizontally;
        // MEDIUM and LARGE undo the end constraint.
        val yandexPayLogoLayoutParams = yandexpayLogo.layoutParams as ConstraintLayout.LayoutParams
        yandexPayLogoLayoutParams.startToStart = root.id
        yandexPayLogoLayoutParams.endToEnd = root.id
        // The params are assigned back to the view so that it requests a new layout with the
        // changed constraints.
        yandexpayLogo.layoutParams = yandexPayLogoLayoutParams

        // With the text hidden, this standalone logo is the only visible content on a SMALL
        // button.
        yandexpayLogo.setImageDrawable(context.getCompatDrawable(yPayIcon(colorScheme)))

        yandexpayLogo.show()
        yandexpayPayNonePersonalizedText.hide()
        yandexpayCardNumber.hide()
        yandexpayAvatar.hide()
    }

    private fun renderMedium(
        state: YandexPayButtonState,
        colorScheme: YandexPayButton.ColorScheme,
        languageCode: LanguageCode,
    ) = with(binding) {
        val yandexPayLogoLayoutParams = yandexpayLogo.layoutParams as ConstraintLayout.LayoutParams
        yandexPayLogoLayoutParams.startToStart = root.id
        // Clearing the end constraint left behind by a SMALL render pins the logo to the start
        // edge instead of keeping it centred.
        yandexPayLogoLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        yandexpayLogo.layoutParams = yandexPayLogoLayoutParams

        // MEDIUM and LARGE dispatch identically except for the Personalized branch, which differs
        // in card alignment and avatar visibility.
        when (state) {
            is YandexPayButtonState.NoPersonalized -> renderNoPersonalized(
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
            is YandexPayButtonState.OnlyCard -> renderOnlyCardNumber(
                card = state.card,
                colorScheme = colorScheme,
            )
            is YandexPayButtonState.OnlyAvatar -> renderOnlyAvatar(
                avatar = state.avatar,
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
            is YandexPayButtonState.Personalized -> renderMediumPersonalized(
                state = state,
                colorScheme = colorScheme,
            )
        }
    }

    private fun renderLarge(
        state: YandexPayButtonState,
        colorScheme: YandexPayButton.ColorScheme,
        languageCode: LanguageCode,
    ) = with(binding) {
        val yandexPayLogoLayoutParams = yandexpayLogo.layoutParams as ConstraintLayout.LayoutParams
        yandexPayLogoLayoutParams.startToStart = root.id
        yandexPayLogoLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        yandexpayLogo.layoutParams = yandexPayLogoLayoutParams

        when (state) {
            is YandexPayButtonState.NoPersonalized -> renderNoPersonalized(
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
            is YandexPayButtonState.OnlyCard -> renderOnlyCardNumber(
                card = state.card,
                colorScheme = colorScheme,
            )
            is YandexPayButtonState.OnlyAvatar -> renderOnlyAvatar(
                avatar = state.avatar,
                colorScheme = colorScheme,
                languageCode = languageCode,
            )
            is YandexPayButtonState.Personalized -> renderLargePersonalized(
                state = state,
                colorScheme = colorScheme,
            )
        }
    }

    private fun renderNoPersonalized(
        colorScheme: YandexPayButton.ColorScheme,
        languageCode: LanguageCode,
    ) = with(binding) {
        // The title is localised from `languageCode`, whereas the icon follows the library locale
        // setting, so the two can be in different languages.
        yandexpayPayNonePersonalizedText.text = context.getStringWithLocale(
            languageCode = languageCode,
            stringRes = R.string.pay_classic_button_title,
        )

        // Places the logo as the right-hand compound drawable of the title using non-relative
        // positions, and hides the separate logo view, so that the logo appears only once.
        yandexpayPayNonePersonalizedText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            yPayIcon(colorScheme),
            0
        )

        yandexpayLogo.hide()
        yandexpayPayNonePersonalizedText.show()
        yandexpayCardNumber.hide()
        yandexpayAvatar.hide()
    }

    private fun renderOnlyCardNumber(
        card: LastUsedCard,
        colorScheme: YandexPayButton.ColorScheme,
    ) = with(binding) {
        // The title is built from only the card's last four digits; the network image also depends
        // on whether the scheme counts as dark.
        val cardNumberText = formatter.getCardNumberTitle(context.resources, card.last4Digits)
        val cardLogo = formatter.getCardNetworkImage(
            networkCode = card.network,
            isDarkTheme = colorScheme.isDarkColorScheme(),
        )
        yandexpayCardNumber.text = cardNumberText
        // A relative start drawable, so the network logo moves to the right of the number in
        // right-to-left layouts.
        yandexpayCardNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(cardLogo, 0, 0, 0)

        val yandexpayCardNumberLayoutParams = yandexpayCardNumber.layoutParams as ConstraintLayout
        .LayoutParams
        // A bias of 1 pushes the number to the end of its constrained span. Every path that shows
        // the card number sets its own bias, so LARGE's 0.5 never carries over.
        yandexpayCardNumberLayoutParams.horizontalBias = 1F
        yandexpayCardNumber.layoutParams = yandexpayCardNumberLayoutParams

        yandexpayLogo.setImageDrawable(context.getCompatDrawable(yPayIcon(colorScheme)))
        yandexpayLogo.show()
        yandexpayPayNonePersonalizedText.hide()
        yandexpayCardNumber.show()
        yandexpayAvatar.hide()
    }

    private fun renderOnlyAvatar(
        avatar: Drawable,
        colorScheme: YandexPayButton.ColorScheme,
        languageCode: LanguageCode,
    ) = with(binding) {
        yandexpayPayNonePersonalizedText.text = context.getStringWithLocale(
            languageCode = languageCode,
            stringRes = R.string.payment_button_title,
        )

        // Clears the logo that the non-personalised path may have left on this shared text view;
        // without this, the icon would appear twice next to the avatar.
        yandexpayPayNonePersonalizedText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )

        // The avatar drawable is shown as supplied, without scaling or tinting here.
        yandexpayAvatar.setImageDrawable(avatar)

        yandexpayLogo.setImageDrawable(context.getCompatDrawable(yPayIcon(colorScheme)))
        yandexpayLogo.show()
        yandexpayPayNonePersonalizedText.show()
        yandexpayCardNumber.hide()
        yandexpayAvatar.show()
    }

    /**
     * The medium personalised layout shows the logo and an end-aligned card number, with the
     * avatar view kept hidden.
     */
    private fun renderMediumPersonalized(
        state: YandexPayButtonState.Personalized,
        colorScheme: YandexPayButton.ColorScheme,
    ) = with(binding) {
        val cardNumberText = formatter.getCardNumberTitle(context.resources, state.card.last4Digits)
        val cardLogo = formatter.getCardNetworkImage(
            networkCode = state.card.network,
            isDarkTheme = colorScheme.isDarkColorScheme(),
        )
        yandexpayCardNumber.text = cardNumberText
        yandexpayCardNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(cardLogo, 0, 0, 0)
        val yandexpayCardNumberLayoutParams = yandexpayCardNumber.layoutParams as ConstraintLayout
        .LayoutParams
        yandexpayCardNumberLayoutParams.horizontalBias = 1F
        yandexpayCardNumber.layoutParams = yandexpayCardNumberLayoutParams

        yandexpayLogo.setImageDrawable(context.getCompatDrawable(yPayIcon(colorScheme)))
        // The avatar image is still assigned even though the view is hidden a few lines below.
        yandexpayAvatar.setImageDrawable(state.avatar)
        yandexpayLogo.show()
        yandexpayPayNonePersonalizedText.hide()
        yandexpayCardNumber.show()
        yandexpayAvatar.hide()
    }

    /**
     * The large personalised layout shows all of logo, centred card number and avatar together.
     */
    private fun renderLargePersonalized(
        state: YandexPayButtonState.Personalized,
        colorScheme: YandexPayButton.ColorScheme,
    ) = with(binding) {
        val cardNumberText = formatter.getCardNumberTitle(context.resources, state.card.last4Digits)
        val cardLogo = formatter.getCardNetworkImage(
            networkCode = state.card.network,
            isDarkTheme = colorScheme.isDarkColorScheme(),
        )
        yandexpayCardNumber.text = cardNumberText
        yandexpayCardNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(cardLogo, 0, 0, 0)
        val yandexpayCardNumberLayoutParams = yandexpayCardNumber.layoutParams as ConstraintLayout
        .LayoutParams
        // 0.5 centres the card number between its constraints, leaving room for the avatar shown
        // below.
        yandexpayCardNumberLayoutParams.horizontalBias = 0.5F
        yandexpayCardNumber.layoutParams = yandexpayCardNumberLayoutParams

        yandexpayAvatar.setImageDrawable(state.avatar)
        yandexpayLogo.setImageDrawable(context.getCompatDrawable(yPayIcon(colorScheme)))
        yandexpayLogo.show()
        yandexpayPayNonePersonalizedText.hide()
        yandexpayCardNumber.show()
        yandexpayAvatar.show()
    }

    private fun yPayIcon(
        colorScheme: YandexPayButton.ColorScheme,
    ): Int {
        // The locale comes from the global library config rather than from the `languageCode`
        // passed to `render`.
        return when (YandexPayLib.instance.componentsHolder.config.locale) {
            YandexPayLocale.SYSTEM -> {
                // Under SYSTEM, only a Russian device language picks the Russian logo; any other
                // language, for example "de", falls to the English one.
                val currentLangCode = context.getCurrentLocale().language
                if (currentLangCode == LanguageCode.RU.code) {
                    yPayIconRu(colorScheme)
                } else {
                    yPayIconEn(colorScheme)
                }
            }
            YandexPayLocale.RU -> yPayIconRu(colorScheme)
            YandexPayLocale.EN -> yPayIconEn(colorScheme)
        }
    }

    private fun yPayIconRu(
        colorScheme: YandexPayButton.ColorScheme,
        ): Int {
        // The drawable names run opposite to the scheme: a LIGHT scheme gets the dark-named logo
        // and a DARK scheme the light-named one.
        return when (colorScheme) {
            YandexPayButton.ColorScheme.LIGHT -> R.drawable.yandexpay_ic_logo_dark_ru
            YandexPayButton.ColorScheme.DARK -> R.drawable.yandexpay_ic_logo_light_ru
            YandexPayButton.ColorScheme.BY_THEME -> {
                // Any night-mode value other than UI_MODE_NIGHT_YES falls through to the dark-named
                // drawable, so the BY_THEME choice has only two outcomes.
                if (context.nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    R.drawable.yandexpay_ic_logo_light_ru
                } else {
                    R.drawable.yandexpay_ic_logo_dark_ru
                }
            }
        }
    }

    private fun yPayIconEn(
        colorScheme: YandexPayButton.ColorScheme,
    ): Int {
        // Mirrors the Russian mapping exactly, differing only in the resource set used.
        return when (colorScheme) {
            YandexPayButton.ColorScheme.LIGHT -> R.drawable.yandexpay_ic_logo_dark_en
            YandexPayButton.ColorScheme.DARK -> R.drawable.yandexpay_ic_logo_light_en
            YandexPayButton.ColorScheme.BY_THEME -> {
                // As in the Russian version, only UI_MODE_NIGHT_YES selects the light-named logo;
                // NO or undefined night mode gets the dark-named one.
                if (context.nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    R.drawable.yandexpay_ic_logo_light_en
                } else {
                    R.drawable.yandexpay_ic_logo_dark_en
                }
            }
        }
    }

    /**
     * Used only to pick the card network image. BY_THEME asks the resources' dark-mode flag,
     * whereas the logo choice reads `nightModeFlags`.
     */
    private fun YandexPayButton.ColorScheme.isDarkColorScheme() = when (this) {
        YandexPayButton.ColorScheme.LIGHT -> false
        YandexPayButton.ColorScheme.DARK -> true
        YandexPayButton.ColorScheme.BY_THEME -> context.resources.isDarkMode
    }
}
