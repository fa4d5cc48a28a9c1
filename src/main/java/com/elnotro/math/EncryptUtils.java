/*
 * Symmetric string encryption: encryptDES turns the UTF-8 bytes of text into Base64 cipher text
 * and decryptDES reverses both steps, each call building a fresh Cipher from the same key through
 * getCipher.
 */
package com.elnotro.math;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the key; the cipher text travels as Base64.
 */
public class EncryptUtils {

    public static String encryptDES(String text, String key) throws Exception {
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("utf-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decryptDES(String text, String key) throws Exception {
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "utf-8");
    }

    /**
     * DESKeySpec throws InvalidKeyException when the key's UTF-8 form is under 8 bytes and ignores
     * every byte past the eighth, so "abcdefgh1" and "abcdefgh2" encrypt alike.
     */
    private static Cipher getCipher(int mode, String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }
}
