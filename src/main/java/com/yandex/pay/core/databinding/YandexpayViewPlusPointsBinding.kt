package com.yandex.pay.core.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.pay.core.R

/**
 * View binding of the <merge> layout yandexpay_view_plus_points, inflated into its parent
 * (written by hand: the build has no view binding).
 */
internal class YandexpayViewPlusPointsBinding private constructor(
    val root: ViewGroup,
    val plusText: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): YandexpayViewPlusPointsBinding {
            inflater.inflate(R.layout.yandexpay_view_plus_points, parent)
            return YandexpayViewPlusPointsBinding(parent, parent.findViewById<TextView>(R.id.plus_text)!!)
        }
    }
}
