package com.yandex.pay.core.data

/**
 * Uid is a string value used as an identifier.
 */
@JvmInline
public value class Uid(private val value: String) {
    /**
     * Value-class equality compares the wrapped strings, so only an empty string counts as empty.
     */
    public val isEmpty: Boolean get() = this == empty()

    public companion object {
        /**
         * Returns an empty uid.
         */
        public fun empty(): Uid = Uid("")
    }
}
