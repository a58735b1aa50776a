/*
 * Describes each screen as a back-stack key plus a factory lambda, so the fragment is created only
 * when fragmentCreator is invoked, not when the screen object is built.
 */
package com.yandex.pay.core.navigation

import com.yandex.pay.core.ui.fragments.AuthorizationFragment
import com.yandex.pay.core.ui.fragments.CardListFragment
import com.yandex.pay.core.ui.fragments.Confirm3DSFragment
import com.yandex.pay.core.ui.fragments.NewCardFragment

/**
 * A screen of the payment sheet: its back-stack name and how its fragment is made.
 */
internal open class BaseScreen(
    val screenKey: String,
    val animated: Boolean,
    val fragmentCreator: () -> Any,
)

/**
 * Every Screen is unanimated; only a direct BaseScreen subclass can set animated.
 */
internal sealed class Screen(screenKey: String, fragmentCreator: () -> Any) :
    BaseScreen(screenKey, animated = false, fragmentCreator = fragmentCreator) {

    object GetCards : Screen("get_cards", { CardListFragment() })

    object NewCardNumberBinding : Screen("new_card", { NewCardFragment() })

    /**
     * Each instance makes a new fragment carrying its options, while its key stays the same
     * whatever the options are.
     */
    class Authorization(options: AuthorizationFragment.StartOptions) :
        Screen("authorization", { AuthorizationFragment.newInstance(options) })

    class Confirm3DS(uri: String) : Screen("confirm_3ds", { Confirm3DSFragment.newInstance(uri) })
}
