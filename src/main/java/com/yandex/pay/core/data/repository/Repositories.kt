package com.yandex.pay.core.data.repository

import com.yandex.pay.core.YandexPayResult
import com.yandex.pay.core.data.OrderDetails
import com.yandex.pay.core.data.UserCard
import com.yandex.pay.core.data.ValidationResult
import com.yandex.pay.core.ui.views.presenters.AvatarPresenter

/**
 * The Pay backend's order calls. Callbacks may come on any thread.
 */
internal interface PaymentRepository {
    fun validate(orderDetails: OrderDetails, completion: (Result<ValidationResult>) -> Unit)

    /** Pays the order with the card; success carries the payment token. */
    fun checkout(orderDetails: OrderDetails, card: UserCard, completion: (Result<YandexPayResult.Success>) -> Unit)
}

internal interface UserCardsRepository {
    fun getCards(completion: (Result<List<UserCard>?>) -> Unit)
}

internal interface UserInfoRepository {
    fun fetch(completion: (AvatarPresenter.Payload) -> Unit)
}
