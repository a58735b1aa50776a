/*
 * Shows a plus-points amount in a white rounded card as one line of text with an inline icon,
 * painted with a color gradient. setPlusPoints picks the full or short string and gradient from
 * the size, puts the icon over the placeholder, and sets a shader sized to the measured text.
 * changeSize re-renders from the stored points only when the full/short choice can change. A text
 * watcher added in init makes the card visible or hidden depending on whether the text is empty.
 */
package com.yandex.pay.core.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import com.yandex.pay.core.R
import com.yandex.pay.core.databinding.YandexpayViewPlusPointsBinding
import com.yandex.pay.core.extensions.getCompatDrawable
import com.yandex.pay.core.extensions.hide
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayButtonSizeRange

internal class YandexPlusPointsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Last points passed to setPlusPoints, kept so changeSize can re-render them; stays 0 until
     * the first call.
     */
    private var plusPoints = 0
    private val binding = YandexpayViewPlusPointsBinding
        .inflate(LayoutInflater.from(getContext()), this)
    /**
     * LARGE selects the full string and the six-color gradient; any other value selects the short
     * ones.
     */
    private var size = YandexPayButtonSizeRange.LARGE
    /**
     * ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size once here;
     * when this is null, setPlusPoints always hides the card.
     */
    private val plusIcon = getCompatDrawable(R.drawable.ic_plus)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        clipToPadding = true
        radius = resources.getDimension(R.dimen.yandexpay_plus_points_view_radius)
        elevation = resources.getDimension(R.dimen.yandexpay_plus_points_view_elevation)
        val horizontalPadding =
            resources.getDimension(R.dimen.yandexpay_plus_points_view_horizontal_padding).toInt()
        val verticalPadding =
            resources.getDimension(R.dimen.yandexpay_plus_points_view_vertical_padding).toInt()
        setContentPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
        setCardBackgroundColor(context.getColor(R.color.yandexpay_white))
        hideYandexPlusCardIfNoPlusPoints()
    }

    fun setPlusPoints(plusPoints: Int, size: YandexPayButtonSizeRange) {
        this.plusPoints = plusPoints
        this.size = size
        // Zero, negative points or a missing icon hide the card without changing the text, but the
        // stored points and size are still updated for a later changeSize; non-empty text set by a
        // later call fires the watcher, which makes the card visible again.
        if (plusPoints <= 0 || plusIcon == null) {
            hide()
            return
        }
        val spannablePlusText = createSpannablePlusText(plusPoints, plusIcon, size)
        val gradientColors =
            if (size == YandexPayButtonSizeRange.LARGE) GRADIENT_COLORS_FULL else GRADIENT_COLORS_SHORT
        binding.plusText.text = spannablePlusText
        // The gradient is set on the TextView's paint and stretches across the measured width of
        // this exact string.
        binding.plusText.paint.shader = createColorShader(spannablePlusText, gradientColors)
        // Re-measure the text view after its content has changed
        binding.plusText.requestLayout()
    }

    fun changeSize(size: YandexPayButtonSizeRange) {
        if (this.size == size) return
        // Switching between SMALL and MEDIUM keeps the current text; other changes re-render it
        when {
            // SMALL and MEDIUM both take the non-LARGE branch for string and gradient, so storing
            // the size is enough.
            this.size == YandexPayButtonSizeRange.SMALL && size == YandexPayButtonSizeRange.MEDIUM -> this.size =
                size
            this.size == YandexPayButtonSizeRange.MEDIUM && size == YandexPayButtonSizeRange.SMALL -> this.size =
                size
            else -> {
                this.size = size
                // Other transitions, such as MEDIUM to LARGE, switch between the short and full
                // string and gradient; post queues the re-render on the view's message queue
                // instead of running it inside this call.
                post { setPlusPoints(plusPoints, size) }
            }
        }
    }

    private fun createSpannablePlusText(
        plusPoints: Int,
        plusIcon: Drawable,
        size: YandexPayButtonSizeRange
    ): SpannableString {
        // Both string resources take the points as a format argument and must contain
        // ICON_PLACEHOLDER; if it is missing, indexOf gives -1 and setSpan rejects the negative
        // start.
        val plusText = if (size == YandexPayButtonSizeRange.LARGE) {
            resources.getString(R.string.yplus_points_refund_full, plusPoints)
        } else {
            resources.getString(R.string.yplus_points_refund_short, plusPoints)
        }
        val icon = ImageSpan(plusIcon, DynamicDrawableSpan.ALIGN_BASELINE)
        val placeholderStartIndex = plusText.indexOf(ICON_PLACEHOLDER)
        // With the placeholder at index 4, the span covers 4 to 10 because the placeholder is six
        // characters long, so the icon takes the place of exactly that text.
        val placeholderEndIndex = placeholderStartIndex + ICON_PLACEHOLDER.length
        val spannablePlusText = SpannableString(plusText)
        spannablePlusText.setSpan(
            icon,
            placeholderStartIndex,
            placeholderEndIndex,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannablePlusText
    }

    /**
     * The gradient runs from the origin to (text width, text size) with evenly spaced colors
     * because positions are null; CLAMP repeats the edge colors beyond that box.
     */
    private fun createColorShader(spannablePlusText: SpannableString, gradientColors: IntArray) =
        LinearGradient(
            0F, 0F, calculateTextLengthInPx(spannablePlusText), binding.plusText.textSize,
            gradientColors, null, Shader.TileMode.CLAMP
        )

    /**
     * Measures the span's plain string, so the placeholder characters are measured as text rather
     * than as the icon's width.
     */
    private fun calculateTextLengthInPx(text: CharSequence): Float {
        val bounds = Rect()
        val textPaint = binding.plusText.paint
        textPaint.getTextBounds(text.toString(), 0, text.toString().length, bounds)
        return bounds.width().toFloat()
    }

    /**
     * Empty or null text after any change makes the card GONE; anything else makes it VISIBLE.
     */
    private fun hideYandexPlusCardIfNoPlusPoints() {
        binding.plusText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
            }
        })
    }

    private companion object {
        const val ICON_PLACEHOLDER = "{icon}"
        /**
         * Six colors for LARGE text; GRADIENT_COLORS_SHORT holds the last four of them for the
         * shorter string.
         */
        private val GRADIENT_COLORS_FULL = intArrayOf(
            Color.parseColor("#F2991D"),
            Color.parseColor("#F06151"),
            Color.parseColor("#BE40C0"),
            Color.parseColor("#505ADD"),
            Color.parseColor("#397DDB"),
            Color.parseColor("#30ABD1")
        )
        private val GRADIENT_COLORS_SHORT = intArrayOf(
            Color.parseColor("#BE40C0"),
            Color.parseColor("#505ADD"),
            Color.parseColor("#397DDB"),
            Color.parseColor("#30ABD1")
        )
    }
}
