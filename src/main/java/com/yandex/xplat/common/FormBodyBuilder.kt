/*
 * Collects encoded name/value pairs in call order, keeping duplicates, and wraps them in a
 * FormBody; each adder returns the builder so calls can be chained.
 */
package com.yandex.xplat.common

import java.io.UnsupportedEncodingException

public open class FormBodyBuilder {

    private val encodedNamesAndValues: MutableList<YSPair<String, String>> = mutableListOf<YSPair<String, String>>()

    @Throws(UnsupportedEncodingException::class)
    public open fun add(name: String, value: String): FormBodyBuilder {
        // Encodes both strings with percentEncode before storing them, unlike addEncoded.
        return this.addEncoded(percentEncode(name, true), percentEncode(value, true))
    }

    public open fun addEncoded(name: String, value: String): FormBodyBuilder {
        val nameAndValue = YSPair(name, value)
        this.encodedNamesAndValues.add(nameAndValue)
        return this
    }

    public open fun build(): FormBody {
        return FormBody(this.encodedNamesAndValues)
    }
}
