package com.yandex.pay.core.data

/**
 * The user's OAuth token from sign-in.
 */
public data class OAuthToken(val value: String)
