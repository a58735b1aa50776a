package com.yandex.pay.core.navigation

/**
 * Carries out the router's commands on screen.
 */
internal interface Navigator {
    fun applyCommands(commands: List<Command>)

    /** True when the current screen handled back itself. */
    fun onBackPressed(): Boolean
}

/**
 * Where a screen's navigator is attached while it is shown.
 */
internal interface NavigatorHolder {
    fun setNavigator(navigator: Navigator)
    fun removeNavigator()
}
