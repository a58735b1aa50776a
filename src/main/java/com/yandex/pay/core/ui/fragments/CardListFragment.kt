/*
 * Builds the card list screen in code and then drives it from the shared store's AppState. Changes
 * to cards, loading and error repaint the rows and the checkout button. Taps dispatch actions back
 * to the store. Checkout runs through the screen's own view model, which finishes the router on
 * success. On first creation the screen also starts the avatar load and dispatches order
 * validation.
 */
package com.yandex.pay.core.ui.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import com.yandex.pay.core.R
import com.yandex.pay.core.actions.GeneralActions
import com.yandex.pay.core.actions.PaymentAction
import com.yandex.pay.core.actions.UserCardsAction
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.data.UserCard
import com.yandex.pay.core.ui.views.AvatarView
import com.yandex.pay.core.ui.views.CardItemView
import com.yandex.pay.core.ui.views.CheckoutButtonView
import com.yandex.pay.core.ui.views.ErrorTextView
import com.yandex.pay.core.ui.views.interfaces.ICardItemView
import com.yandex.pay.core.ui.views.presenters.AvatarPresenter
import com.yandex.pay.core.ui.views.presenters.CardItemPresenter
import com.yandex.pay.core.ui.views.presenters.CheckoutButtonPresenter
import com.yandex.pay.core.ui.views.presenters.ErrorTextViewPresenter
import com.yandex.pay.core.utils.getCurrentLocale
import com.yandex.pay.core.viewmodels.BaseViewModel
import com.yandex.pay.core.viewmodels.MainViewModel
import com.yandex.pay.core.viewmodels.infra.ViewModelProviderFactory

/**
 * The first screen of a signed-in user: the order is validated, then the cards are listed with
 * the chosen one marked, a row to add a card, and the pay button.
 */
internal class CardListFragment : BaseFragment<CardListFragment.CardListViewModel>() {

    /**
     * Scoped to this fragment, so it survives configuration changes, and built with the
     * application through a factory.
     */
    override val viewModel: CardListViewModel by viewModels {
        ViewModelProviderFactory { CardListViewModel(requireActivity().application) }
    }

    /**
     * Set in onCreateView and read only afterwards, by click handlers and by observers tied to the
     * view lifecycle.
     */
    private lateinit var cardRows: LinearLayout
    private lateinit var checkoutButton: CheckoutButtonView
    private lateinit var errorText: ErrorTextView
    private lateinit var avatar: AvatarView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        avatar = AvatarView(context)
        cardRows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        errorText = ErrorTextView(context)
        checkoutButton = CheckoutButtonView(context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(avatar)
            addView(cardRows)
            addView(errorText)
            addView(checkoutButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // parentViewModel is a MainViewModel, and every action on this screen goes to its store.
        val state = parentViewModel.store.state
        val orderDetails = parentViewModel.orderDetails
        val checkoutPresenter = CheckoutButtonPresenter(orderDetails.currencyCode, requireContext().getCurrentLocale())
        val cardPresenter = CardItemPresenter(resources, ICardItemView.AccessoryType.Checkmark)
        val avatarPresenter = AvatarPresenter()

        // Each change rebuilds every row from scratch: one per card, then the add-card row, then
        // the checkout button for the new selection. With 3 cards and selectedIndex 1, only the
        // second row gets the checkmark.
        state.userCards.observe(viewLifecycleOwner) { cards ->
            cardRows.removeAllViews()
            cards?.cards.orEmpty().forEachIndexed { index, card ->
                val row = CardItemView(requireContext())
                cardPresenter.present(
                    CardItemPresenter.Payload.Card(card, index == cards?.selectedIndex) { selected ->
                        parentViewModel.store.dispatch(UserCardsAction.SetDefault(selected.id))
                    },
                    row,
                )
                cardRows.addView(row)
            }
            val addRow = CardItemView(requireContext())
            cardPresenter.present(CardItemPresenter.Payload.AddItem(getString(R.string.yandexpay_add_card)) {
                parentViewModel.store.dispatch(UserCardsAction.StartNewCardBinding(fromCardsList = true))
            }, addRow)
            cardRows.addView(addRow)
            val selected = cards?.selected
            checkoutPresenter.present(
                CheckoutButtonPresenter.Payload.Normal(orderDetails.order.amount.xplat, selected == null) {
                    // A tap with no selected card does nothing. Otherwise the button shows
                    // progress, and checkout pays with the card captured when this state was
                    // drawn.
                    if (selected != null) {
                        checkoutPresenter.present(CheckoutButtonPresenter.Payload.CheckoutInProgress, checkoutButton)
                        viewModel.checkout(parentViewModel, selected)
                    }
                },
                checkoutButton,
            )
        }
        // Only true is acted on; false leaves the button as the other observers last drew it.
        state.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) checkoutPresenter.present(CheckoutButtonPresenter.Payload.Loading, checkoutButton)
        }
        state.error.observe(viewLifecycleOwner) { error ->
            if (error is ErrorType.Recoverable) {
                ErrorTextViewPresenter().present(ErrorTextViewPresenter.Payload(error.descriptor.message.orEmpty()), errorText)
                checkoutPresenter.present(CheckoutButtonPresenter.Payload.Error, checkoutButton)
            }
        }
        viewModel.avatar.observe(viewLifecycleOwner) { avatarPresenter.present(it, avatar) }
        // Skipped after recreation, so validation is not dispatched twice, and the retained view
        // model's avatar keeps its value.
        if (savedInstanceState == null) {
            viewModel.loadAvatar()
            parentViewModel.store.dispatch(PaymentAction.Validate(orderDetails))
        }
    }

    internal class CardListViewModel(application: Application) : BaseViewModel(application) {

        /**
         * Starts at Loading until the repository's callback posts a payload.
         */
        val avatar = androidx.lifecycle.MutableLiveData<AvatarPresenter.Payload>(AvatarPresenter.Payload.Loading)

        fun loadAvatar() {
            // postValue is used so the callback may deliver from any thread.
            components.userInfoRepository.fetch { avatar.postValue(it) }
        }

        fun checkout(parent: MainViewModel, card: UserCard) {
            // On success the router finishes the sheet with the result. On failure, ResetLoading
            // is dispatched first, and then processError handles the error with the parent view
            // model.
            components.paymentRepository.checkout(parent.orderDetails, card) { result ->
                result.onSuccess { parent.router.finish(it) }
                result.onFailure { error ->
                    parent.store.dispatch(GeneralActions.ResetLoading)
                    processError(error, parent)
                }
            }
        }
    }
}
