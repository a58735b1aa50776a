/*
 * Stand-in for the Yandex ID sign-in SDK (com.yandex.authsdk): the version Maven serves lacks the
 * calls the bundled payment SDK makes. Only the members the SDK calls.
 */
package com.yandex.authsdk;

import android.content.Context;

/** Sign-in settings; logging has no effect in the stand-in. */
public class YandexAuthOptions {

    final boolean loggingEnabled;

    private YandexAuthOptions(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public static class Builder {
        private boolean loggingEnabled;

        public Builder(Context context) {
        }

        public Builder enableLogging() {
            loggingEnabled = true;
            return this;
        }

        public YandexAuthOptions build() {
            return new YandexAuthOptions(loggingEnabled);
        }
    }
}
