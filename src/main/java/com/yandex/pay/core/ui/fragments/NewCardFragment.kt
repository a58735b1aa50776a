/*
 * Collects a new card's number, expiry and CVV, and keeps the bind button enabled only while all
 * three pass isComplete. On click, NewCardViewModel starts binding through the card binding
 * service. If the issuer asks for a challenge, the view model dispatches Require3DS to the shared
 * store. When the promise settles, it dispatches the follow-up card actions and reports back on
 * the main thread. The fragment then switches the same presenter and button between the Normal,
 * Progress, Done and Error payloads.
 */
package com.yandex.pay.core.ui.fragments

import android.app.Application
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import com.yandex.pay.core.R
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.ui.views.BindCardButtonView
import com.yandex.pay.core.ui.views.ErrorTextView
import com.yandex.pay.core.ui.views.presenters.BindCardButtonPresenter
import com.yandex.pay.core.ui.views.presenters.ErrorTextViewPresenter
import com.yandex.pay.core.viewmodels.BaseViewModel
import com.yandex.pay.core.viewmodels.MainViewModel
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory
import com.yandex.xplat.yandex.pay.CardNetworkChecker
import com.yandex.xplat.yandex.pay.CardNumberField
import com.yandex.xplat.yandex.pay.ChallengeCallback
import com.yandex.xplat.yandex.pay.LengthCardNumberValidator
import com.yandex.xplat.yandex.pay.NewCard

/**
 * New-card entry: number, expiry (MM/YY) and CVV; the card is bound through its 3-D Secure check,
 * then the card list is shown again with the new card.
 */
internal class NewCardFragment : BaseFragment<NewCardFragment.NewCardViewModel>() {

    override val viewModel: NewCardViewModel by viewModels {
        ViewModelProviderFactory { NewCardViewModel(requireActivity().application) }
    }

    private lateinit var number: EditText
    private lateinit var expiry: EditText
    private lateinit var cvv: EditText
    private lateinit var bindButton: BindCardButtonView
    private lateinit var errorText: ErrorTextView
    /**
     * One presenter serves every button state, so each present call replaces the payload shown
     * before.
     */
    private val presenter = BindCardButtonPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        number = EditText(context).apply { setHint(R.string.yandexpay_card_number_hint); inputType = InputType.TYPE_CLASS_NUMBER }
        expiry = EditText(context).apply { setHint(R.string.yandexpay_card_expiry_hint) }
        cvv = EditText(context).apply { setHint(R.string.yandexpay_card_cvv_hint); inputType = InputType.TYPE_CLASS_NUMBER }
        bindButton = BindCardButtonView(context)
        errorText = ErrorTextView(context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            listOf(number, expiry, cvv, errorText, bindButton).forEach { addView(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every edit re-checks completeness and puts the button back in the Normal state. This
        // also clears a Done or Error look left from an earlier attempt, but not the error text.
        listOf(number, expiry, cvv).forEach { field -> field.doAfterTextChanged { showNormal() } }
        showNormal()
    }

    private fun showNormal() {
        // The second argument decides whether the button can be pressed. The lambda is its click
        // action.
        presenter.present(BindCardButtonPresenter.Payload.Normal(getString(R.string.yandexpay_bind_card), isComplete()) {
            bind()
        }, bindButton)
    }

    /** A number of a known network and a length it allows, an MM/YY expiry and a 3-4 digit CVV. */
    private fun isComplete(): Boolean {
        // Spaces and other separators are dropped, so "1234 5678" is checked as "12345678". A
        // prefix that matches no known network ends the check at once with false.
        val digits = number.text.toString().filter(Char::isDigit)
        val network = CardNetworkChecker.instance.lookup(digits) ?: return false
        // A null from validate means the length suits that network.
        return LengthCardNumberValidator.withCardNetwork(network).validate(CardNumberField(digits)) == null &&
            EXPIRY.matches(expiry.text.toString()) && cvv.text.length in 3..4
    }

    private fun bind() {
        val title = getString(R.string.yandexpay_bind_card)
        presenter.present(BindCardButtonPresenter.Payload.Progress(title), bindButton)
        // This relies on EXPIRY having matched, so the text holds exactly one slash.
        val (month, year) = expiry.text.toString().split("/")
        // The year is widened to four digits: "07/27" gives month "07" and year "2027".
        val card = NewCard(cvv.text.toString(), number.text.toString().filter(Char::isDigit), "20$year", month)
        // The callback only switches the button and error line. Navigation and the card list are
        // driven from the view model.
        viewModel.bind(parentViewModel, card) { error ->
            if (error == null) {
                presenter.present(BindCardButtonPresenter.Payload.Done(title), bindButton)
            } else {
                presenter.present(BindCardButtonPresenter.Payload.Error(title), bindButton)
                ErrorTextViewPresenter().present(ErrorTextViewPresenter.Payload(error.message.orEmpty()), errorText)
            }
        }
    }

    internal class NewCardViewModel(application: Application) : BaseViewModel(application) {

        /**
         * done gets null on success, else the error; it runs on the main thread.
         */
        fun bind(parent: MainViewModel, card: NewCard, done: (Throwable?) -> Unit) {
            // The store and router belong to the shared MainViewModel, so the sheet's other
            // screens see the dispatched actions.
            val store = parent.store
            // This records whether the issuer asked for a challenge. The settle branches use it to
            // pick the right follow-up.
            var shown = false
            components.cardBindingService().bind(card, object : ChallengeCallback {
                override fun show3ds(redirectUrl: String) {
                    shown = true
                    store.dispatch(UserCardsAction.Require3DS(redirectUrl))
                }
            }).then {
                // Hide3DS goes out before any navigation, with whether a 3-D Secure page was
                // shown. Its second argument is true here and false on failure.
                store.dispatch(UserCardsAction.Hide3DS(shown, true))
                // Only when no 3-D Secure page was opened does this go back one screen.
                if (!shown) parent.router.goBack()
                store.dispatch(UserCardsAction.CompleteCardBinding)
                // The list is fetched again so that it includes the new card.
                store.dispatch(UserCardsAction.GetCards(true))
                // Whatever thread the promise settles on, done reaches the UI on the main thread.
                // It runs at once if already there, otherwise it is posted.
                parent.mainThreadRunner { done(null) }
            }.catch { error ->
                store.dispatch(UserCardsAction.Hide3DS(shown, false))
                parent.mainThreadRunner { done(error) }
            }
        }
    }

    private companion object {
        /**
         * Needs the whole text to match: a month from 01 to 12, a slash, then two digits. "07/27"
         * passes, while "7/27" and "13/27" do not.
         */
        val EXPIRY = Regex("(0[1-9]|1[0-2])/\\d\\d")
    }
}
