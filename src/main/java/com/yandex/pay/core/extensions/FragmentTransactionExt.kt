/*
 * Sets up a fragment transaction so the incoming fragment slides in over a shared element taken
 * from the current fragment's root view. If no animation applies, it clears the fragment's
 * shared-element transitions instead.
 */
package com.yandex.pay.core.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.yandex.pay.core.R
import com.yandex.pay.core.ui.fragments.OnAppearance
import com.yandex.pay.core.ui.transitions.BottomSheetTransition

internal fun FragmentTransaction.setUpFragmentAnimation(
    fragment: Fragment,
    currentFragmentRoot: View?,
    animated: Boolean,
) {

    val transitionName = currentFragmentRoot?.transitionName
    // Animation needs three things: the flag, a root view and a transition name, because
    // addSharedElement pairs the view with that name. If any one is missing, the else branch runs.
    if (animated && currentFragmentRoot != null && transitionName != null) {
        addSharedElement(currentFragmentRoot, transitionName)
        val enterTransition = BottomSheetTransition(
            R.animator.yandexpay_slide_in_to_left,
            R.animator.yandexpay_slide_out_to_left
        )
        fragment.sharedElementEnterTransition = enterTransition

        fragment.sharedElementReturnTransition = BottomSheetTransition(
            R.animator.yandexpay_slide_in_to_right,
            R.animator.yandexpay_slide_out_to_right
        )
        // Only the enter transition reports completion, so OnAppearance fragments learn when the
        // slide-in ends but not when the return ends.
        if (fragment is OnAppearance) {
            enterTransition.setOnAnimationCompleteListener {
                fragment.appearanceAnimationCompleted()
            }
        }
    } else {
        fragment.sharedElementEnterTransition = null
        fragment.sharedElementReturnTransition = null
    }
}
