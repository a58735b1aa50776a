/*
 * Turns a user info DTO into an unresolved user profile. It throws IllegalArgumentException when
 * name or uid is null, while missing avatar data just gives null URIs.
 */
package com.yandex.pay.core.mappers.xplat

import android.net.Uri
import com.yandex.pay.core.data.Uid
import com.yandex.pay.core.data.UserProfile
import com.yandex.pay.core.models.dto.UserInfoDto

/**
 * [UserProfile] unresolved mapper
 */
internal class UserInfoXPlatMapper : Mapper<UserInfoDto, UserProfile.Unresolved> {

    override fun map(model: UserInfoDto) = UserProfile.Unresolved(
        fullName = requireNotNull(model.name),
        userId = Uid(requireNotNull(model.uid)),
        avatarLo = model.avatar?.lodpiUrl?.let { Uri.parse(it) },
        avatarHi = model.avatar?.hidpiUrl?.let { Uri.parse(it) }
    )
}
