/*
 * Lets screens request navigation without holding the activity. Each public method wraps exactly
 * one command and posts it through mainThreadRunner. On that thread the command goes to the
 * attached Navigator, or it is queued while none is attached. setNavigator replays queued batches
 * in arrival order and then empties the queue.
 */
package com.yandex.pay.core.navigation

import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.navigation.Command.Back
import com.yandex.pay.core.navigation.Command.BackTo
import com.yandex.pay.core.navigation.Command.Forward
import com.yandex.pay.core.navigation.Command.NewRoot
import com.yandex.pay.core.navigation.Command.Replace
import com.yandex.pay.core.utils.MainThreadRunner

internal class Router(
    private val mainThreadRunner: MainThreadRunner,
) : NavigatorHolder {

    private var navigator: Navigator? = null
    /**
     * Each element is one batch, kept whole until a navigator arrives.
     */
    private val pendingCommands: MutableList<List<Command>> = mutableListOf()

    override fun setNavigator(navigator: Navigator) {
        this.navigator = navigator

        // Replayed batches go through mainThreadRunner again, like new requests.
        pendingCommands.forEach(::executeCommands)
        pendingCommands.clear()
    }

    override fun removeNavigator() {
        navigator = null
    }

    fun navigateTo(screen: BaseScreen) {
        executeCommands(listOf(Forward(screen)))
    }

    fun replaceScreen(screen: BaseScreen) {
        executeCommands(listOf(Replace(screen)))
    }

    fun newRoot(screen: BaseScreen) {
        executeCommands(listOf(NewRoot(screen)))
    }

    fun goBack() {
        executeCommands(listOf(Back))
    }

    fun goBackTo(screen: BaseScreen) {
        executeCommands(listOf(BackTo(screen)))
    }

    fun finish(result: YandexPayResult) {
        executeCommands(listOf(Command.Finish(result)))
    }

    fun onBackPressed(): Boolean {
        // Gives false when no navigator is attached.
        return navigator?.onBackPressed() ?: false
    }

    private fun executeCommands(commands: List<Command>) {
        mainThreadRunner {
            applyCommandsOnMain(commands)
        }
    }

    private fun applyCommandsOnMain(commands: List<Command>) {
        // The navigator is read when the posted block runs, not when the request was made, so a
        // navigator removed in between causes the batch to be queued.
        navigator?.run {
            applyCommands(commands)
        } ?: pendingCommands.add(commands)
    }
}
