/*
 * Stores the OAuth token as a single string preference. Saving null removes the key, so load
 * returns null again. Writes use apply, so they reach disk asynchronously.
 */
package com.yandex.pay.core.storage

import android.content.SharedPreferences
import com.yandex.pay.core.data.OAuthToken

internal class SharedPreferencesAuthTokenStorage(
    private val prefs: SharedPreferences,
) : Storage<OAuthToken> {

    override fun load(): OAuthToken? = prefs.getString(KEY_TOKEN, null)?.let { OAuthToken(it) }

    override fun save(value: OAuthToken?) {
        prefs.edit().apply { if (value == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, value.value) }.apply()
    }

    private companion object {
        const val KEY_TOKEN = "oauth_token"
    }
}
