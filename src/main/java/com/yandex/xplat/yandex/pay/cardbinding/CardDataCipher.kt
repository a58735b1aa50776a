package com.yandex.xplat.yandex.pay.cardbinding

import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resolve
import java.security.GeneralSecurityException
import java.security.PublicKey
import java.util.Base64
import javax.crypto.Cipher

/**
 * Encrypts card data for the processing with its RSA [publicKey] (OAEP, SHA-256).
 */
open class CardDataCipher(private val publicKey: PublicKey) {
    open fun encrypt(data: String): XPromise<CardDataCipherResult> = try {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        resolve(CardDataCipherResult("SHA256", Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray()))))
    } catch (e: GeneralSecurityException) {
        reject(YSError("Card data encryption failed: ${e.message}"))
    }
}

class CardDataCipherResult(val hashAlgorithm: String, val dataEncryptedBase64: String)

/**
 * A bound card, by the id the Pay backend lists it under.
 */
class CardBindingInfo(val cardId: String)
