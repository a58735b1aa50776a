/*
 * Turns navigation commands into fragment transactions on one container of the host activity, and
 * closes the activity with a pay result when there is no earlier screen to return to.
 * applyCommands flushes pending transactions, then runs each command in list order. Forward,
 * replace and newRoot all end in commitNewFragmentScreen, which puts each new screen on the back
 * stack under its screenKey. Back and backTo treat a single stack entry as the root screen and
 * finish with Cancelled instead of popping it.
 */
package com.yandex.pay.core.navigation

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.PAY_RESULT_CODE
import com.yandex.pay.core.buildIntentWith
import com.yandex.pay.core.extensions.setUpFragmentAnimation
import com.yandex.pay.core.navigation.Command.Back
import com.yandex.pay.core.navigation.Command.BackTo
import com.yandex.pay.core.navigation.Command.Finish
import com.yandex.pay.core.navigation.Command.Forward
import com.yandex.pay.core.navigation.Command.NewRoot
import com.yandex.pay.core.navigation.Command.Replace
import com.yandex.pay.core.ui.fragments.BaseFragment

internal class FragmentNavigator(
    private val activity: FragmentActivity,
    @IdRes private val containerId: Int,
) : Navigator {

    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    override fun applyCommands(commands: List<Command>) {
        // Commits run asynchronously, so flushing them first makes the backStackEntryCount checks
        // in replace, back and backTo see the screens added by earlier batches.
        fragmentManager.executePendingTransactions()
        commands.forEach(::applyCommand)
    }

    /**
     * Returns true only when the fragment in the container is a BaseFragment and its own handler
     * consumes the press; an empty container or any other fragment gives false.
     */
    override fun onBackPressed(): Boolean {
        val currentFragment = fragmentManager.findFragmentById(containerId)
        return if (currentFragment is BaseFragment<*>) {
            currentFragment.onBackPressed()
        } else {
            false
        }
    }

    private fun applyCommand(command: Command) {
        when (command) {
            is Forward -> forward(command)
            is Replace -> replace(command)
            is NewRoot -> newRoot(command)
            is Finish -> finish(command.result)
            is Back -> back()
            is BackTo -> backTo(command)
        }
    }

    private fun forward(command: Forward) {
        commitNewFragmentScreen(command.screen)
    }

    private fun replace(command: Replace) {
        // Swaps the top screen: a stack [A, B] becomes [A, C]. With an empty stack nothing is
        // popped, and the call acts like forward.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        }

        commitNewFragmentScreen(command.screen)
    }

    private fun back() {
        // The check is "> 1" so the root entry is never popped; with only [A] on the stack the
        // flow ends instead of leaving the container empty.
        if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()
        } else {
            // без тыкания назад в дефолтный экран, закрываем sdk
            finish(YandexPayResult.Cancelled)
        }
    }

    private fun backTo(command: BackTo) {
        if (fragmentManager.backStackEntryCount > 1) {
            // Flag 0 pops only the entries above the one named by screenKey and keeps that entry
            // on top, so [A, B, C] going back to B leaves [A, B].
            fragmentManager.popBackStack(command.screen.screenKey, 0)
        } else {
            // без тыкания назад в дефолтный экран, закрываем sdk
            finish(YandexPayResult.Cancelled)
        }
    }

    private fun newRoot(command: NewRoot) {
        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole stack, so the new screen
        // becomes its only entry.
        fragmentManager.popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )

        commitNewFragmentScreen(command.screen)
    }

    private fun finish(result: YandexPayResult) {
        // The result is set before finish so that the caller receives PAY_RESULT_CODE together
        // with the intent built from the result.
        activity.setResult(
            PAY_RESULT_CODE,
            buildIntentWith(result),
        )

        activity.finish()
    }

    private fun commitNewFragmentScreen(screen: BaseScreen) {
        // The cast throws ClassCastException if the creator returns something that is not a
        // Fragment.
        val nextFragment = screen.fragmentCreator() as Fragment

        // This is the outgoing fragment's view, or null when the container is empty; it is passed
        // to the animation setup with the incoming fragment.
        val currentFragmentRoot = fragmentManager.findFragmentById(containerId)?.view

        fragmentManager.beginTransaction().run {
            setUpFragmentAnimation(nextFragment, currentFragmentRoot, screen.animated)

            setReorderingAllowed(true)
            // The back-stack name is the screenKey that backTo later looks up.
            addToBackStack(screen.screenKey)

            replace(containerId, nextFragment)
            // Unlike commit, this does not throw when the activity's state is already saved.
            commitAllowingStateLoss()
        }
    }
}
