/*
 * Visibility helpers; hide uses GONE, so hidden views take no layout space.
 */
package com.yandex.pay.core.extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) = if (visible) show() else hide()
