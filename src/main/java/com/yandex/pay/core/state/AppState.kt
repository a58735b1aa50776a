package com.yandex.pay.core.state

import androidx.lifecycle.MutableLiveData
import com.yandex.pay.core.data.ErrorType
import com.yandex.pay.core.data.OrderDetails

/**
 * What the payment sheet shows; the screens observe it, only the reducer writes it.
 */
public class AppState {
    internal val orderDetails = MutableLiveData<OrderDetails?>()
    internal val userCards = MutableLiveData<UserCardsState?>()
    internal val error = MutableLiveData<ErrorType?>()
    internal val loading = MutableLiveData(false)
}
