/*
 * Holds the Android views behind the sheet's view interfaces. Each view keeps the values it is
 * given in fields, and only update() copies them onto its widgets, so callers set everything and
 * then call update once. The views build their own layouts in code and route clicks to a stored
 * lambda that defaults to doing nothing.
 */
package com.yandex.pay.core.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.pay.core.R
import com.yandex.pay.core.extensions.setVisible
import com.yandex.pay.core.ui.views.interfaces.IAvatarView
import com.yandex.pay.core.ui.views.interfaces.IBindCardButtonView
import com.yandex.pay.core.ui.views.interfaces.ICardItemView
import com.yandex.pay.core.ui.views.interfaces.ICheckoutButtonView
import com.yandex.pay.core.ui.views.interfaces.IErrorTextView

/*
 * The payment sheet's views that the presenters of ui.views.presenters fill.
 */

/** A card-list row: network image, title and number, and a mark when chosen. */
internal class CardItemView(context: Context) : LinearLayout(context), ICardItemView {
    private val imageView = ImageView(context)
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    /**
     * The mark is a fixed check sign. Only its visibility changes.
     */
    private val markView = TextView(context).apply { text = "✓" }

    private var loading = false
    private var accessoryType = ICardItemView.AccessoryType.None
    private var title = ""
    private var subtitle = ""
    private var image = 0
    private var onClick: () -> Unit = {}

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The 48 is converted from dp to pixels, so a density of 2.0 gives 96 px.
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        addView(imageView)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            // These padding values are raw pixels and do not scale with density.
            setPadding(24, 0, 24, 0)
            addView(titleView)
            addView(subtitleView)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(markView)
        setOnClickListener { onClick() }
    }

    override fun getLoading() = loading
    override fun setLoading(loading: Boolean) { this.loading = loading }
    override fun getAccessoryType() = accessoryType
    override fun setAccessoryType(accessoryType: ICardItemView.AccessoryType) { this.accessoryType = accessoryType }
    override fun getTitle() = title
    override fun setTitle(title: String) { this.title = title }
    override fun getSubtitle() = subtitle
    override fun setSubtitle(subtitle: String) { this.subtitle = subtitle }
    override fun getImage() = image
    override fun setImage(image: Int) { this.image = image }
    override fun getOnClick(): () -> Unit = onClick
    override fun setOnClick(onClick: () -> Unit) { this.onClick = onClick }

    override fun update() {
        // A loading row is disabled and drawn at half opacity until loading is cleared and update
        // runs again.
        isEnabled = !loading
        alpha = if (loading) 0.5f else 1f
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.setVisible(subtitle.isNotEmpty())
        // An id of 0 leaves the current image in place instead of clearing it.
        if (image != 0) imageView.setImageResource(image)
        // The mark shows for any accessory other than None.
        markView.setVisible(accessoryType != ICardItemView.AccessoryType.None)
    }
}

/** The pay button of the sheet: the amount to pay, or the state it is in. */
internal class CheckoutButtonView(context: Context) : Button(context), ICheckoutButtonView {
    private var state = ICheckoutButtonView.State.NORMAL
    private var disabled = false
    private var value = ""
    private var onClick: () -> Unit = {}

    init {
        setOnClickListener { onClick() }
    }

    override fun setState(state: ICheckoutButtonView.State) { this.state = state }
    override fun setDisabled(disabled: Boolean) { this.disabled = disabled }
    override fun setValue(value: String) { this.value = value }
    override fun setOnClick(onClick: () -> Unit) { this.onClick = onClick }

    override fun update() {
        isEnabled = !disabled
        // The when is used as an expression, so each new State value must get a branch here before
        // this compiles.
        text = when (state) {
            // The pay string takes the stored value as its format argument, so value should
            // already be a formatted amount.
            ICheckoutButtonView.State.NORMAL -> resources.getString(R.string.yandexpay_checkout_pay, value)
            ICheckoutButtonView.State.LOADING -> resources.getString(R.string.yandexpay_checkout_loading)
            ICheckoutButtonView.State.CHECKING_OUT -> resources.getString(R.string.yandexpay_checkout_in_progress)
            ICheckoutButtonView.State.CHECKED_OUT -> resources.getString(R.string.yandexpay_checkout_done)
            ICheckoutButtonView.State.ERROR -> resources.getString(R.string.yandexpay_checkout_error)
        }
    }
}

/** The sheet's error line; hidden while empty. */
internal class ErrorTextView(context: Context) : TextView(context), IErrorTextView {
    private var error = ""

    init {
        setTextColor(Color.RED)
        // The line stays hidden until update runs with a non-empty error.
        setVisible(false)
    }

    override fun setError(error: String) { this.error = error }

    override fun update() {
        text = error
        // Setting an empty error and calling update hides the line again.
        setVisible(error.isNotEmpty())
    }
}

/** The new-card screen's bind button. */
internal class BindCardButtonView(context: Context) : Button(context), IBindCardButtonView {
    override var title = ""
    override var disabled = false
    override var onClick: () -> Unit = {}
    override var state = IBindCardButtonView.State.NORMAL

    init {
        setOnClickListener { onClick() }
    }

    override fun update() {
        isEnabled = !disabled
        text = when (state) {
            // The PROGRESS state adds an ellipsis, so a title "Bind" reads "Bind…". The DONE,
            // NORMAL and ERROR states show the bare title.
            IBindCardButtonView.State.PROGRESS -> "$title…"
            else -> title
        }
        // Every state other than ERROR sets black text, which overrides any theme color.
        setTextColor(if (state == IBindCardButtonView.State.ERROR) Color.RED else Color.BLACK)
    }
}

/** The signed-in user's avatar and name at the top of the sheet. */
internal class AvatarView(context: Context) : LinearLayout(context), IAvatarView {
    private val imageView = ImageView(context)
    private val nameView = TextView(context)
    override var name = ""
    /**
     * The avatar starts dimmed, and stays so until disabled is cleared and update runs.
     */
    override var disabled = true
    override var image: Drawable? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The 64 by 64 size is in raw pixels.
        addView(imageView, LayoutParams(64, 64))
        addView(nameView)
    }

    override fun update() {
        nameView.text = name
        // A null image clears whatever the image view showed before.
        imageView.setImageDrawable(image)
        alpha = if (disabled) 0.5f else 1f
    }
}
