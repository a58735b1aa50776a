package com.yandex.pay.core.ui.fragments

/**
 * A fragment told when its enter animation has finished.
 */
internal interface OnAppearance {
    fun appearanceAnimationCompleted()
}
