package com.yandex.pay.core.ui.views.interfaces

/**
 * Runs the setters in block, then update() once.
 */
internal inline fun ICardItemView.updating(block: ICardItemView.() -> Unit) {
    block()
    update()
}
