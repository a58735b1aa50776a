/*
 * Keeps card pictures as a map from key to Uri and converts both ways with the xplat CardArt,
 * whose pictures are strings.
 */
package com.yandex.pay.core.data

import android.net.Uri
import com.yandex.xplat.yandex.pay.CardArt as YandexPayCardArt

/**
 * Represents visual representation of the card.
 */
public class CardArt private constructor(private val pictures: Map<String, Uri>) {

    /**
     * Each read builds a new xplat object, turning every Uri back into a string with toString.
     */
    internal val xplat: YandexPayCardArt
        get() = YandexPayCardArt(pictures.mapValues { it.value.toString() }.toMutableMap())

    public companion object {
        // Each read returns a new instance with no pictures.
        public val empty: CardArt
            get() = CardArt(emptyMap())

        public fun from(xplat: YandexPayCardArt): CardArt {
            val pictures = xplat.getPictures().mapNotNull { (key, value) ->
                Uri.parse(value)?.let { key to it }
            }.toMap()

            return CardArt(pictures)
        }
    }
}
