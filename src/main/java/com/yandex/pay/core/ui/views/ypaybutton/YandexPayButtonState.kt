package com.yandex.pay.core.ui.views.ypaybutton

import android.graphics.drawable.Drawable
import com.yandex.pay.core.data.LastUsedCard

/**
 * What the button knows of the user: nothing, the card, the avatar, or both.
 */
internal sealed class YandexPayButtonState {
    object NoPersonalized : YandexPayButtonState()
    class OnlyCard(val card: LastUsedCard) : YandexPayButtonState()
    class OnlyAvatar(val avatar: Drawable) : YandexPayButtonState()
    class Personalized(val card: LastUsedCard, val avatar: Drawable) : YandexPayButtonState()
}
