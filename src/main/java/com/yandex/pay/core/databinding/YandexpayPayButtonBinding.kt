/*
 * Gives the pay button's layout its views by id. inflate creates the layout and can attach it to a
 * parent, and bind looks up each view inside a given root.
 */
package com.yandex.pay.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.pay.core.R
import com.yandex.pay.core.ui.views.YandexPlusPointsView

/**
 * View binding of layout yandexpay_pay_button (written by hand: the build has no view binding).
 */
internal class YandexpayPayButtonBinding private constructor(
    val root: ConstraintLayout,
    val yandexpayLogo: ImageView,
    val yandexpayPayNonePersonalizedText: TextView,
    val yandexpayCardNumber: TextView,
    val yandexpayAvatar: ImageView,
    val ypayPlusText: YandexPlusPointsView,
) {
    companion object {
        /**
         * The root is inflated unattached and added to parent by hand only when attachToParent is
         * set. With a null parent, nothing is attached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): YandexpayPayButtonBinding {
            val root = inflater.inflate(R.layout.yandexpay_pay_button, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The root must be a ConstraintLayout that contains every id. Any other root type throws
         * ClassCastException, and a missing view throws NullPointerException through !!.
         */
        fun bind(root: View): YandexpayPayButtonBinding = YandexpayPayButtonBinding(
            root as ConstraintLayout,
            root.findViewById<ImageView>(R.id.yandexpay_logo)!!,
            root.findViewById<TextView>(R.id.yandexpay_pay_none_personalized_text)!!,
            root.findViewById<TextView>(R.id.yandexpay_card_number)!!,
            root.findViewById<ImageView>(R.id.yandexpay_avatar)!!,
            root.findViewById<YandexPlusPointsView>(R.id.ypay_plus_text)!!,
        )
    }
}
