/*
 * Shows an error message on an IErrorTextView by setting the payload's text and then calling
 * update.
 */
package com.yandex.pay.core.ui.views.presenters

import com.yandex.pay.core.ui.views.interfaces.IErrorTextView
import com.yandex.pay.core.ui.views.interfaces.Presenter

internal class ErrorTextViewPresenter : Presenter<ErrorTextViewPresenter.Payload, IErrorTextView> {

    class Payload(val error: String)

    override fun present(data: Payload, view: IErrorTextView) {
        view.setError(data.error)
        view.update()
    }
}
