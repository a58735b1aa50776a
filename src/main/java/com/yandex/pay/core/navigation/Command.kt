/*
 * The navigation instructions a Navigator carries out; screen commands carry their target screen,
 * and Finish carries the sheet's final result.
 */
package com.yandex.pay.core.navigation

import com.yandex.pay.core.YandexPayResult

internal sealed class Command {
    class Forward(val screen: BaseScreen) : Command()
    class Replace(val screen: BaseScreen) : Command()
    class NewRoot(val screen: BaseScreen) : Command()
    class BackTo(val screen: BaseScreen) : Command()
    class Finish(val result: YandexPayResult) : Command()
    object Back : Command()
}
