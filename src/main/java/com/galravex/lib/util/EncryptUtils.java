/*
 * Encrypts text with DES in ECB mode and PKCS5 padding and returns one unwrapped Base64 line. A
 * fresh Cipher is built on each call, so calls share no cipher state.
 */
package com.galravex.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with an 8-byte key (the first 8 bytes of the key text), Base64 out.
 */
public class EncryptUtils {

    public static String encrypt(String key, String data) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
                .doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec throws InvalidKeyException when the UTF-8 key has fewer than 8 bytes, e.g.
        // "abc".
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
