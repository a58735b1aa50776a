package com.yandex.pay.core

/**
 * The Pay backend and its card processing. Each host is a setting (system property), as the host
 * app's are: yandexpay.backend.url and yandexpay.processing.url.
 */
public enum class YandexPayEnvironment(
    private val defaultBaseUrl: String,
    private val defaultProcessingUrl: String,
) {
    PRODUCTION("https://pay.yandex.ru/", "https://diehard.yandex.net/");

    public val baseUrl: String
        get() = System.getProperty("yandexpay.backend.url", defaultBaseUrl)

    public val processingUrl: String
        get() = System.getProperty("yandexpay.processing.url", defaultProcessingUrl)
}
