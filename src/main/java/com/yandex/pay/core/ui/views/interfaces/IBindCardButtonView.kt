package com.yandex.pay.core.ui.views.interfaces

/**
 * Fields are set first; update() shows them.
 */
internal interface IBindCardButtonView {
    var title: String
    var disabled: Boolean
    var onClick: () -> Unit
    var state: State
    fun update()

    enum class State { NORMAL, ERROR, PROGRESS, DONE }
}
