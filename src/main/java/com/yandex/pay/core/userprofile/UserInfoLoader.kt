package com.yandex.pay.core.userprofile

import com.yandex.pay.core.data.UserProfile

/**
 * The signed-in user's profile as last fetched, kept for this process, so a new pay button shows
 * the avatar before its own fetch answers.
 */
internal class UserInfoLoader {
    @Volatile
    private var stored: UserProfile.Resolved? = null

    fun loadFromStorage(): UserProfile? = stored

    fun store(profile: UserProfile.Resolved) {
        stored = profile
    }
}
