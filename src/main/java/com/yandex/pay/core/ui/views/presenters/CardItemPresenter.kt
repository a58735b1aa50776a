/*
 * Maps one of three list states (a loading placeholder, a saved card or an "add card" row) onto an
 * ICardItemView. The public present dispatches on the sealed Payload to a private overload, and
 * each overload applies its setters inside updating. The Card and AddItem paths both set loading,
 * title, subtitle, accessory, image and click handler, while Loading sets only the spinner and a
 * no-op click.
 */
package com.yandex.pay.core.ui.views.presenters

import android.content.res.Resources
import com.yandex.pay.core.R
import com.yandex.pay.core.data.UserCard
import com.yandex.pay.core.extensions.isDarkMode
import com.yandex.pay.core.ui.views.interfaces.ICardItemView
import com.yandex.pay.core.ui.views.interfaces.Presenter
import com.yandex.pay.core.ui.views.interfaces.updating
import com.yandex.pay.core.utils.CardDetailsFormatter

internal class CardItemPresenter(
    private val resources: Resources,
    private val markType: ICardItemView.AccessoryType,
) : Presenter<CardItemPresenter.Payload, ICardItemView> {
    /**
     * One formatter fixed to the card-list context serves every card this presenter shows.
     */
    private val formatter = CardDetailsFormatter(CardDetailsFormatter.Context.CARD_LIST_ITEM)

    override fun present(data: Payload, view: ICardItemView) {
        when (data) {
            is Payload.Loading -> present(view)
            is Payload.Card -> present(data, view)
            is Payload.AddItem -> present(data, view)
        }
    }

    private fun present(data: Payload.Card, view: ICardItemView) {
        val card = data.card
        view.updating {
            setLoading(false)
            setTitle(buildTitle(card))
            setSubtitle(formatter.getCardNumberTitle(resources, card.last4Digits))
            // Only marked cards get the accessory passed in at construction; unmarked ones get
            // None.
            setAccessoryType(if (data.marked) markType else ICardItemView.AccessoryType.None)
            setImage(formatter.getCardNetworkImage(card.cardNetwork, resources.isDarkMode))
            // The handler passes back the card captured from this payload, not one looked up
            // later.
            setOnClick { data.onClick(card) }
        }
    }

    private fun present(data: Payload.AddItem, view: ICardItemView) {
        view.updating {
            setLoading(false)
            setTitle(data.title)
            // An empty subtitle replaces any card number a previous payload set on this view.
            setSubtitle("")
            setAccessoryType(ICardItemView.AccessoryType.None)
            setImage(R.drawable.yandexpay_ic_add_new_card_image)
            setOnClick(data.onClick)
        }
    }

    private fun present(view: ICardItemView) {
        view.updating {
            setLoading(true)
            // Clicks are ignored while loading
            setOnClick { }
        }
    }

    /**
     * Fills the card_network_format string with the formatter's localized network name.
     */
    private fun buildTitle(card: UserCard): String {
        return resources.getString(
            R.string.card_network_format,
            formatter.getCardNetworkName(resources, card.cardNetwork)
        )
    }

    internal sealed interface Payload {
        /**
         * A singleton with no data, since a loading row needs nothing from the caller.
         */
        object Loading : Payload

        class Card(
            val card: UserCard,
            val marked: Boolean,
            val onClick: (UserCard) -> Unit,
        ) : Payload

        class AddItem(
            val title: String,
            val onClick: () -> Unit,
        ) : Payload
    }
}
