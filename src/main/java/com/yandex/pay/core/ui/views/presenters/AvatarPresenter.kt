/*
 * Maps an avatar payload onto an IAvatarView: Loading clears the view and Data fills it from a
 * resolved profile. Each branch sets all three properties before calling update, so no value from
 * an earlier payload stays on the view.
 */
package com.yandex.pay.core.ui.views.presenters

import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.ui.views.interfaces.IAvatarView
import com.yandex.pay.core.ui.views.interfaces.Presenter

internal class AvatarPresenter : Presenter<AvatarPresenter.Payload, IAvatarView> {

    override fun present(data: Payload, view: IAvatarView) {
        when (data) {
            is Payload.Loading -> present(view)
            is Payload.Data -> present(data, view)
        }
    }

    private fun present(data: Payload.Data, view: IAvatarView) = with(view) {
        name = data.profile.name
        disabled = !data.enabled
        image = data.profile.image
        update()
    }

    /**
     * Loading shows an empty name and no image, with the avatar disabled until a Data payload
     * arrives.
     */
    private fun present(view: IAvatarView) = with(view) {
        name = ""
        disabled = true
        image = null
        update()
    }

    sealed interface Payload {
        object Loading : Payload
        class Data(val profile: UserProfile.Resolved, val enabled: Boolean) : Payload
    }
}
