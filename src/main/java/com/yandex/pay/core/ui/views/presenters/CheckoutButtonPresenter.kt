/*
 * Drives a checkout button view from a payload that describes its current state. The public
 * present dispatches on the payload's subtype to a private overload. Each overload sets state,
 * disabled flag, displayed value and click handler, then calls update. Only Normal shows a
 * formatted price and passes on the caller's click handler. Every other state disables the button,
 * clears the text and sets an empty handler. The price formatter is built once from the
 * constructor's currency code and locale.
 */
package com.yandex.pay.core.ui.views.presenters

import com.yandex.pay.core.data.CurrencyCode
import com.yandex.pay.core.ui.views.interfaces.ICheckoutButtonView
import com.yandex.pay.core.ui.views.interfaces.Presenter
import com.yandex.pay.core.utils.Formatter
import java.util.Currency
import java.util.Locale

internal class CheckoutButtonPresenter(
    currencyCode: CurrencyCode,
    locale: Locale,
) : Presenter<CheckoutButtonPresenter.Payload, ICheckoutButtonView> {

    sealed interface Payload {
        class Normal(
            val amount: String,
            val disabled: Boolean,
            val onClick: () -> Unit,
        ) : Payload

        object CheckoutInProgress : Payload
        object Loading : Payload
        object CheckedOut : Payload
        object Error : Payload
    }

    /**
     * Currency.getInstance throws IllegalArgumentException when the code's string is not a known
     * ISO 4217 code, so that failure happens here, at construction, rather than on the first
     * present.
     */
    private val priceFormatter = Formatter.PriceFormatter(
        currency = Currency.getInstance(currencyCode.toString()),
        locale = locale,
    )

    override fun present(data: Payload, view: ICheckoutButtonView) {
        // The when is exhaustive over the sealed interface, so a new Payload subtype will not
        // compile until it gets a branch; each branch smart-casts data, which selects the matching
        // private overload.
        when(data) {
            is Payload.Normal -> present(data, view)
            is Payload.CheckoutInProgress -> present(data, view)
            is Payload.Loading -> present(data, view)
            is Payload.CheckedOut -> present(data, view)
            is Payload.Error -> present(data, view)
        }
    }

    private fun present(data: Payload.Normal, view: ICheckoutButtonView) {
        view.setState(ICheckoutButtonView.State.NORMAL)
        view.setDisabled(data.disabled)
        view.setValue(priceFormatter.format(data.amount))
        view.setOnClick(data.onClick)
        view.update()
    }

    private fun present(data: Payload.Loading, view: ICheckoutButtonView) {
        view.setState(ICheckoutButtonView.State.LOADING)
        view.setDisabled(true)
        view.setValue("")
        view.setOnClick {}
        view.update()
    }

    private fun present(data: Payload.CheckoutInProgress, view: ICheckoutButtonView) {
        view.setState(ICheckoutButtonView.State.CHECKING_OUT)
        view.setDisabled(true)
        view.setValue("")
        view.setOnClick {}
        view.update()
    }

    private fun present(data: Payload.CheckedOut, view: ICheckoutButtonView) {
        view.setState(ICheckoutButtonView.State.CHECKED_OUT)
        view.setDisabled(true)
        view.setValue("")
        view.setOnClick {}
        view.update()
    }

    private fun present(data: Payload.Error, view: ICheckoutButtonView) {
        view.setState(ICheckoutButtonView.State.ERROR)
        view.setDisabled(true)
        view.setValue("")
        view.setOnClick {}
        view.update()
    }
}
