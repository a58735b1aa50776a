/*
 * Animates the sheet's root views when they appear or disappear. It captures no values and
 * inflates an animator resource for whichever view is present. A view that has end values is
 * entering and gets enterAnimator, and only that animation reports completion through the single
 * listener slot.
 */
package com.yandex.pay.core.ui.transitions

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import androidx.annotation.AnimatorRes
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Shared-element transition of the sheet: the new screen's root runs enterAnimator, the old
 * one's exitAnimator.
 */
internal class BottomSheetTransition(
    @AnimatorRes private val enterAnimator: Int,
    @AnimatorRes private val exitAnimator: Int,
) : Transition() {

    /**
     * There is one slot, so a later setOnAnimationCompleteListener call replaces an earlier
     * listener.
     */
    private var onComplete: (() -> Unit)? = null

    fun setOnAnimationCompleteListener(listener: () -> Unit) {
        onComplete = listener
    }

    override fun captureStartValues(transitionValues: TransitionValues) = Unit

    override fun captureEndValues(transitionValues: TransitionValues) = Unit

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?,
    ): Animator? {
        // With neither side present there is no view to animate, so the method returns null.
        val target = endValues?.view ?: startValues?.view ?: return null
        val res = if (endValues != null) enterAnimator else exitAnimator
        return AnimatorInflater.loadAnimator(sceneRoot.context, res).apply {
            setTarget(target)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A finished exit animation never calls the listener.
                    if (endValues != null) onComplete?.invoke()
                }
            })
        }
    }
}
