/*
 * Defines every analytics event as a fixed name, a description and string parameters, so one
 * YPayMetrica.log implementation can handle any of them alike. Objects are events with no values
 * of their own. The classes turn their constructor arguments into strings for additionalParams.
 */
package com.yandex.pay.core.events

/**
 * The SDK's analytics events: a name, a readable description and the event's own values.
 */
public sealed class Event(
    public val name: String,
    public val description: String,
    public val additionalParams: Map<String, String> = emptyMap(),
) {
    public object StartSession : Event("start_session", "Payment session started")

    public object CloseSession : Event("close_session", "Payment session closed")

    /**
     * The Boolean is stored as its string form, e.g. true gives from_cards_list = "true".
     */
    public class NewCardBindingStarted(fromCardsList: Boolean) : Event(
        "new_card_binding_started", "New card binding started",
        mapOf("from_cards_list" to fromCardsList.toString()),
    )

    public object NewCardBinding3DSRequired : Event("new_card_binding_3ds_required", "3-D Secure required for the new card")

    public object NewCardBindingComplete : Event("new_card_binding_complete", "New card bound")

    public object FetchCard : Event("fetch_card", "Cards requested")

    public object FetchCardFinished : Event("fetch_card_finished", "Cards received")

    /**
     * Both subclasses share the name cashback_card_shown, so only the description and the
     * parameters tell a success from a failure.
     */
    public sealed class CashBackCardShown(description: String, params: Map<String, String>) :
        Event("cashback_card_shown", description, params) {
        public class Success(cashback: Int, shown: Boolean) : CashBackCardShown(
            "Cashback shown", mapOf("cashback" to cashback.toString(), "shown" to shown.toString()),
        )

        /**
         * The parameter holds the throwable's toString (class name and message), not its stack
         * trace.
         */
        public class Error(error: Throwable) : CashBackCardShown(
            "Cashback failed", mapOf("error" to error.toString()),
        )
    }

    public class PayButtonShown(colorScheme: String, size: String) : Event(
        "pay_button_shown", "Pay button shown", mapOf("color_scheme" to colorScheme, "size" to size),
    )

    public object PayClassicButtonTapped : Event("pay_classic_button_tapped", "Pay button tapped")

    public class PayButtonUserAvatarUpdated(hasAvatar: Boolean) : Event(
        "pay_button_user_avatar_updated", "Pay button avatar updated", mapOf("has_avatar" to hasAvatar.toString()),
    )

    /**
     * A null error gives an empty map, so the event with no parameters means the cards updated
     * without failure.
     */
    public class PayButtonUserCardsUpdated(error: Throwable?) : Event(
        "pay_button_user_cards_updated", "Pay button cards updated",
        if (error == null) emptyMap() else mapOf("error" to error.toString()),
    )
}
