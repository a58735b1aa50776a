/*
 * Stand-in for the Yandex ID sign-in SDK (com.yandex.authsdk): the OAuth token sign-in returns.
 */
package com.yandex.authsdk;

public class YandexAuthToken {

    private final String value;

    public YandexAuthToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
