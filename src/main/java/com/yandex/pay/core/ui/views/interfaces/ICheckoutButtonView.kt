/*
 * Setters only store the state, the disabled flag, the amount and the click action. update() draws
 * them on the button.
 */
package com.yandex.pay.core.ui.views.interfaces

/**
 * Setters store; update() shows them.
 */
internal interface ICheckoutButtonView {
    fun setState(state: State)
    fun setDisabled(disabled: Boolean)
    fun setValue(value: String)
    fun setOnClick(onClick: () -> Unit)
    fun update()

    enum class State { NORMAL, LOADING, CHECKING_OUT, CHECKED_OUT, ERROR }
}
