/*
 * Holds small resource and view helpers: reading the night-mode bits of the UI configuration,
 * loading drawables with a theme, converting pixels to dp with the system density, and fetching a
 * string under a forced locale.
 */
package com.yandex.pay.core.extensions

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.yandex.pay.core.data.resources.ResourceProvider
import com.yandex.pay.core.utils.LanguageCode
import java.util.Locale

@get:Suppress("MemberVisibilityCanBePrivate")
val Context.nightModeFlags: Int
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

@get:Suppress("MemberVisibilityCanBePrivate")
val Resources.nightModeFlags: Int
    get() = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

/**
 * The night mask is applied first, so other uiMode bits do not affect this check. NIGHT_NO and
 * UNDEFINED both give false.
 */
@get:Suppress("MemberVisibilityCanBePrivate")
val Resources.isDarkMode: Boolean
    get() = nightModeFlags == Configuration.UI_MODE_NIGHT_YES

@get:Suppress("MemberVisibilityCanBePrivate")
val ResourceProvider.isDarkMode: Boolean
    get() = getUiMode() == Configuration.UI_MODE_NIGHT_YES

fun Context.getCompatDrawable(@DrawableRes resId: Int): Drawable? =
    ResourcesCompat.getDrawable(resources, resId, theme)

fun View.getCompatDrawable(@DrawableRes resId: Int): Drawable? =
    ResourcesCompat.getDrawable(resources, resId, context.theme)

/**
 * The value is divided by the system density, so with density 2.0 a value of 48 gives 24f. It uses
 * the system display metrics, not those of any particular context.
 */
@Suppress("MagicNumber")
val Number.toDp: Float
    get() = toFloat() / Resources.getSystem().displayMetrics.density

/**
 * Returns string from resources by ID, but forces use specified language instead of system.
 *
 * @param languageCode target language
 * @param stringRes string resource id
 * @return localized string
 */
fun Context.getStringWithLocale(languageCode: LanguageCode, @StringRes stringRes: Int): String {
    // The copy leaves this context's own configuration untouched, and only the derived context
    // uses the new locale. A new context is built on every call.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale(languageCode.code))
    val localizedContext = createConfigurationContext(configuration)
    return localizedContext.getString(stringRes)
}
