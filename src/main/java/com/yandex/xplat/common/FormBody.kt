/*
 * Holds a form body as an ordered list of name/value pairs kept in their encoded form, so order
 * and duplicates are preserved. parse splits text on "&" and each piece at its first "=", then
 * stores both halves unchanged through FormBodyBuilder.addEncoded. Decoding happens only when name
 * or value is read, through percentDecode.
 */
package com.yandex.xplat.common

import java.io.UnsupportedEncodingException

/**
 * Body that uses HTTP form-encoding (&-delimited key-value
 * pairs, with = between the key and value, and both keys and
 * values escaped.
 */
public open class FormBody(
    private val encodedNamesAndValues: List<YSPair<String, String>>
) {

    public companion object {
        @JvmStatic
        public fun build(): FormBodyBuilder {
            return FormBodyBuilder()
        }

        /**
         * For "a=1&b&x=y=z" the pairs are ("a","1"), ("b","") and ("x","y=z"): a piece with no "="
         * gets an empty value, and any later "=" signs stay in the value.
         */
        @JvmStatic
        public fun parse(value: String): FormBody {
            val builder = build()
            val pairs = split(value, "&")
            for (pair in pairs) {
                val idx = pair.indexOf("=")
                if (idx == -1) {
                    builder.addEncoded(pair, "")
                } else {
                    val name = substring(pair, 0, idx)
                    val value = substring(pair, idx + 1)
                    builder.addEncoded(name, value)
                }
            }
            return builder.build()
        }
    }

    public open fun size(): Int {
        return encodedNamesAndValues.size
    }

    public open fun encodedName(index: Int): String {
        return encodedNamesAndValues[index].first
    }

    @Throws(UnsupportedEncodingException::class)
    public open fun name(index: Int): String {
        return percentDecode(encodedName(index), true)
    }

    public open fun encodedValue(index: Int): String {
        return encodedNamesAndValues[index].second
    }

    @Throws(UnsupportedEncodingException::class)
    public open fun value(index: Int): String {
        return percentDecode(encodedValue(index), true)
    }

    /**
     * Scans from the start, decoding each name on the way, and returns the decoded value of the
     * first pair whose decoded name matches, or null when none does.
     */
    @Throws(UnsupportedEncodingException::class)
    public open fun getValue(name: String): String? {
        for (idx in 0 until this.size()) {
            if (this.name(idx) == name) {
                return this.value(idx)
            }
        }
        return null
    }

    /**
     * Copies the encoded pairs into a fresh builder without decoding them.
     */
    public open fun builder(): FormBodyBuilder {
        val builder = FormBodyBuilder()
        for (pair in this.encodedNamesAndValues) {
            builder.addEncoded(pair.first, pair.second)
        }
        return builder
    }
}
