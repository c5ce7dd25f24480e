package com.galravex.telribex.util

import android.util.Base64
import app.telribex.support.SdkContext
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The cloud server encrypts the "data" of a successful answer: Base64 of a 16-byte IV followed by
 * AES/CBC/PKCS5Padding cipher text, keyed by the MD5 of the app id the request sends as x-Appid.
 */
object EncryptUtils {
    fun decrypt(data: String): String {
        val raw = Base64.decode(data, Base64.NO_WRAP)
        val key = SecretKeySpec(MessageDigest.getInstance("MD5").digest(SdkContext.appId.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(raw, 0, 16))
        return String(cipher.doFinal(raw, 16, raw.size - 16), Charsets.UTF_8)
    }
}
