/*
 * Handles the button's cashback result. On success it stores the amount in the library's cashBack
 * value and logs it. On failure it resets that value to 0 and logs the error.
 */
package com.yandex.pay.core.presentation.ypaybutton

import com.yandex.pay.core.events.Event

internal class LoadCashbackCallback(
    private val facade: YandexPayButtonFacade,
) : (Result<Int>) -> Unit {
    override fun invoke(result: Result<Int>) {
        if (result.isSuccess) {
            val cashback = result.getOrThrow()
            facade.getYandexPayLib().cashBack.value = cashback
            // The second argument is true only for a positive amount: 0 gives false, 150 gives
            // true.
            facade.metrica.log(Event.CashBackCardShown.Success(cashback, cashback > 0))
        }
        result.exceptionOrNull()?.let { error ->
            facade.getYandexPayLib().cashBack.value = 0
            facade.metrica.log(Event.CashBackCardShown.Error(error))
        }
    }
}
