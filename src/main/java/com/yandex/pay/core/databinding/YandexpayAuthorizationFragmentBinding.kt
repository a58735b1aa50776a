package com.yandex.pay.core.databinding

import android.view.View
import android.widget.ProgressBar
import com.yandex.pay.core.R

/**
 * View binding of layout yandexpay_authorization_fragment (written by hand: the build has no view
 * binding).
 */
internal class YandexpayAuthorizationFragmentBinding private constructor(
    val root: View,
    val yandexpayProgressBar: ProgressBar,
) {
    companion object {
        fun bind(root: View): YandexpayAuthorizationFragmentBinding =
            YandexpayAuthorizationFragmentBinding(root, root.findViewById<ProgressBar>(R.id.yandexpay_progress_bar)!!)
    }
}
