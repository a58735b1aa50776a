/*
 * Stand-in for the Yandex ID sign-in SDK (com.yandex.authsdk): sign-in is a screen
 * (YandexAuthActivity) listing the accounts of the system property "yandex.authsdk.accounts"
 * ("name=token,name2=token2"); the token of the account the user picks is returned.
 */
package com.yandex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Set;

public class YandexAuthSdk {

    static final String EXTRA_SCOPES = "com.yandex.authsdk.SCOPES";
    static final String EXTRA_TOKEN = "com.yandex.authsdk.TOKEN";

    private final Context context;

    public YandexAuthSdk(Context context, YandexAuthOptions options) {
        this.context = context;
    }

    /** The intent of the sign-in screen, asking for the given OAuth scopes. */
    public Intent createLoginIntent(Set<String> scopes) {
        return new Intent(context, YandexAuthActivity.class)
                .putStringArrayListExtra(EXTRA_SCOPES, new ArrayList<>(scopes));
    }

    /** The token of a sign-in result; null when the user closed the screen without a pick. */
    public YandexAuthToken extractToken(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            return null;
        }
        return new YandexAuthToken(data.getStringExtra(EXTRA_TOKEN));
    }
}
