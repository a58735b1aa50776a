package com.yandex.pay.core.ui.views.interfaces

/**
 * setError stores the text; update() shows it.
 */
internal interface IErrorTextView {
    fun setError(error: String)
    fun update()
}
