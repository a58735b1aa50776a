/*
 * Wraps UserCard decoding as a function that yields null for any card that fails to decode.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.JSONItem

internal object UserCardsParseCardsLambda : (JSONItem) -> UserCard? {
    override fun invoke(item: JSONItem): UserCard? {
        return UserCard.fromJSONItem(item).asNullable()
    }
}
