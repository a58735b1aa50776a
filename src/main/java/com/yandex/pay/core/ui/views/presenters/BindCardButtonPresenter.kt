/*
 * Maps each bind-card button state onto an IBindCardButtonView by setting the title, the disabled
 * flag, the click handler and the view state, then calling update once. Only Normal can be enabled
 * and carries a real click handler. Error, Progress and Done always disable the button and install
 * an empty handler, so a handler from an earlier Normal payload does not stay attached.
 */
package com.yandex.pay.core.ui.views.presenters

import com.yandex.pay.core.ui.views.interfaces.IBindCardButtonView
import com.yandex.pay.core.ui.views.interfaces.Presenter

internal class BindCardButtonPresenter : Presenter<BindCardButtonPresenter.Payload, IBindCardButtonView> {

    override fun present(data: Payload, view: IBindCardButtonView) {
        when (data) {
            is Payload.Normal -> present(data, view)
            is Payload.Error -> present(data, view)
            is Payload.Progress -> present(data, view)
            is Payload.Done -> present(data, view)
        }
    }

    /**
     * The button is enabled only when the payload says so, and the handler is set even when the
     * button is disabled.
     */
    private fun present(data: Payload.Normal, view: IBindCardButtonView) = with(view) {
        title = data.title
        disabled = !data.enabled
        onClick = data.onClick
        state = IBindCardButtonView.State.NORMAL
        update()
    }

    private fun present(data: Payload.Error, view: IBindCardButtonView) = with(view) {
        title = data.title
        disabled = true
        onClick = {}
        state = IBindCardButtonView.State.ERROR
        update()
    }

    private fun present(data: Payload.Progress, view: IBindCardButtonView) = with(view) {
        title = data.title
        disabled = true
        onClick = {}
        state = IBindCardButtonView.State.PROGRESS
        update()
    }

    private fun present(data: Payload.Done, view: IBindCardButtonView) = with(view) {
        title = data.title
        disabled = true
        onClick = {}
        state = IBindCardButtonView.State.DONE
        update()
    }

    /**
     * The title is in the base class, so every state shows one; the when in present covers all
     * four subclasses.
     */
    sealed class Payload(val title: String) {
        class Normal(title: String, val enabled: Boolean, val onClick: () -> Unit) : Payload(title)
        class Error(title: String) : Payload(title)
        class Progress(title: String) : Payload(title)
        class Done(title: String) : Payload(title)
    }
}
