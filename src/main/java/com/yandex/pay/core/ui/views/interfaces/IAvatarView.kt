package com.yandex.pay.core.ui.views.interfaces

import android.graphics.drawable.Drawable

/**
 * Fields are set first; update() shows them.
 */
internal interface IAvatarView {
    var name: String
    var disabled: Boolean
    var image: Drawable?
    fun update()
}
