/*
 * Decodes one card record from a JSON map into an immutable UserCard holding the id, uid, last
 * four digits, issuer bank, BIN, network, card art and allowed auth methods. fromJSONItem does
 * every field read inside one decodeJSONItem block and returns that block's Result. It calls the
 * two private helpers from inside that block for the network and the art.
 */
package com.yandex.xplat.yandex.pay

import com.yandex.xplat.common.Collections
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJSONItem
import com.yandex.xplat.common.undefinedToNull
import kotlin.jvm.JvmStatic

class UserCard(
    val id: String,
    val allowedAuthMethods: List<AuthMethods>,
    val issuerBank: String,
    val uid: Int,
    val cardNetwork: CardNetworks,
    val last4Digits: String,
    val cardArt: CardArt,
    val bin: String
) {
    companion object {
        @JvmStatic
        fun fromJSONItem(json: JSONItem): Result<UserCard> {
            return decodeJSONItem(json) { decodedJson ->
                val json = decodedJson.tryCastAsMapJSONItem()
                val id = json.tryGetString("id")
                val uid = json.tryGetInt32("uid")
                val last4Digits = json.tryGetString("last4")
                val cardNetwork = parseCardNetwork(json)
                val cardArt = parseCardArt(json)
                val issuerBank = json.tryGetString("issuer_bank")
                val allowedAuthMethodsObject = json.tryGet("allowed_auth_methods").tryCastAsArrayJSONItem().asArray()
                // Each array entry is asserted to be a string. Strings that authMethodFromString
                // maps to null are dropped rather than failing the decode. So a two-entry array
                // with one unrecognised name yields a one-element list.
                val allowedAuthMethods = Collections.mapNotNull(allowedAuthMethodsObject) { item: JSONItem ->
                    authMethodFromString(
                        item.castAsStringJSONItem()!!.value
                    )
                }
                val bin = json.tryGetString("bin")
                UserCard(
                    id = id,
                    allowedAuthMethods = allowedAuthMethods,
                    issuerBank = issuerBank,
                    uid = uid,
                    cardNetwork = cardNetwork,
                    last4Digits = last4Digits,
                    cardArt = cardArt,
                    bin = bin
                )
            }
        }
        @JvmStatic
        private fun parseCardNetwork(json: MapJSONItem): CardNetworks {
            // An unrecognised "card_network" string makes cardNetworkFromString return null, and
            // the non-null assertion then throws instead of producing a card.
            return cardNetworkFromString(json.tryGetString("card_network"))!!
        }
        // Falls back to an empty card art when "pictures" is missing or not an object
        @JvmStatic
        private fun parseCardArt(json: MapJSONItem): CardArt {
            // "card_art" itself is read with tryGet, so only its "pictures" entry is optional
            // here.
            return undefinedToNull(json.tryGet("card_art").tryCastAsMapJSONItem().get("pictures"))?.tryCastAsMapJSONItem()?.let {
                CardArt.fromJSONItem(it)
            } ?: CardArt(LinkedHashMap())
        }
    }
}
