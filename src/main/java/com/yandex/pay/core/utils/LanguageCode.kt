package com.yandex.pay.core.utils

/**
 * Languages the button's texts and logos come in; code is the ISO 639-1 language.
 */
public enum class LanguageCode(val code: String) {
    RU("ru"),
    EN("en"),
}
