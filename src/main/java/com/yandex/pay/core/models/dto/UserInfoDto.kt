package com.yandex.pay.core.models.dto

/**
 * The user as the Pay backend describes them; any field may be missing.
 */
internal class UserInfoDto(
    val name: String?,
    val uid: String?,
    val avatar: Avatar?,
) {
    class Avatar(val lodpiUrl: String?, val hidpiUrl: String?)
}
