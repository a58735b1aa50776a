/*
 * Connects the pay button to repositories, the user-info loader and metrics. Attach and click
 * calls only log events. The load methods fetch the avatar, cards and cashback through callbacks
 * and push the results into observable values on the shared YandexPayLib instance or into the card
 * changer. initializeAvatar sets the avatar at once from the stored profile, and loadAvatar later
 * refreshes it from the repository.
 */
package com.yandex.pay.core.presentation.ypaybutton

import com.yandex.pay.core.YandexPayLib
import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.data.repository.CashbackRepository
import com.yandex.pay.core.data.repository.UserCardsRepository
import com.yandex.pay.core.data.repository.UserInfoRepository
import com.yandex.pay.core.data.resources.ResourceProvider
import com.yandex.pay.core.events.Event
import com.yandex.pay.core.events.YPayMetrica
import com.yandex.pay.core.models.metrica.toAnalytics
import com.yandex.pay.core.storage.CurrentCardChanger
import com.yandex.pay.core.ui.YandexPayButton
import com.yandex.pay.core.ui.views.presenters.AvatarPresenter
import com.yandex.pay.core.ui.views.ypaybutton.YandexPayButtonSizeRange
import com.yandex.pay.core.userprofile.UserInfoLoader

internal class YandexPayButtonFacade(
    private val resourceProvider: ResourceProvider,
    internal val metrica: YPayMetrica,
    private val userInfoRepository: UserInfoRepository,
    private val userCardsRepository: UserCardsRepository,
    private val cashbackRepository: CashbackRepository,
    private val userInfoLoader: UserInfoLoader,
    private val currentCardChanger: CurrentCardChanger,
) {

    /**
     * This is looked up on each call rather than cached, so it returns whatever
     * YandexPayLib.instance holds at that moment.
     */
    internal fun getYandexPayLib() = YandexPayLib.instance

    fun onAttach(colorScheme: YandexPayButton.ColorScheme, sizeRange: YandexPayButtonSizeRange) {
        metrica.log(Event.PayButtonShown(colorScheme.toAnalytics(resourceProvider), sizeRange.toAnalytics()))
    }

    fun onButtonClick() {
        metrica.log(Event.PayClassicButtonTapped)
    }

    fun initializeAvatar() {
        val userProfile = userInfoLoader.loadFromStorage()
        // Only a resolved stored profile sets the avatar; any other profile leaves the current
        // value unchanged.
        if (userProfile is UserProfile.Resolved) {
            getYandexPayLib().avatar.value = userProfile.imageOrNull
        }
    }

    fun loadAvatar() {
        userInfoRepository.fetch { data ->
            when (data) {
                // The Loading state is ignored, so the avatar keeps its current value until data
                // arrives.
                AvatarPresenter.Payload.Loading -> {
                }
                is AvatarPresenter.Payload.Data -> {
                    val image = data.profile.imageOrNull
                    metrica.log(Event.PayButtonUserAvatarUpdated(image != null))
                    getYandexPayLib().avatar.postValue(image)
                }
            }
        }
    }

    fun loadUserCards() {
        userCardsRepository.getCards { result ->
            if (result.isSuccess) {
                // A successful null result becomes an empty list, so the card changer still
                // receives a list.
                val cards = result.getOrNull().orEmpty()
                metrica.log(Event.PayButtonUserCardsUpdated(null))
                currentCardChanger.change(cards)
            }
            // On failure the same event carries the exception. Success and failure exclude each
            // other, so each result logs exactly one event.
            result.exceptionOrNull()?.let { metrica.log(Event.PayButtonUserCardsUpdated(it)) }
        }
    }

    fun loadCashback() {
        // The facade passes itself so the callback can write cashBack and log through this
        // facade's metrica.
        cashbackRepository.getButtonCashback(LoadCashbackCallback(this))
    }
}
