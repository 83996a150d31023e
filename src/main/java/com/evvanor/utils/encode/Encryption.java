/*
 * The four public calls share one encode and one decode path, and the sdk flag picks the cipher
 * mode inside cipher(). Encrypting rethrows crypto failures as IllegalArgumentException.
 * Decrypting catches them, so an empty result can mean either a failure or an empty plaintext.
 */
package com.evvanor.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request and reply cipher: AES with the 32-character key as its bytes, PKCS5 padding, and
 * URL-safe Base64 without padding, so the output can go into a URL as it is. The common variant
 * uses ECB; the SDK variant uses CBC with the key's first 16 characters as IV.
 * Decrypting bad input gives "".
 */
public class Encryption {
    /**
     * decode must use these same flags to accept the '-' and '_' characters and the missing '='
     * padding that encode produces.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String text, String key) {
        return encode(text, key, false);
    }

    public static String decrypt(String text, String key) {
        return decode(text, key, false);
    }

    public static String encryptSDK(String text, String key) {
        return encode(text, key, true);
    }

    public static String decryptSDK(String text, String key) {
        return decode(text, key, true);
    }

    private static String encode(String text, String key, boolean sdk) {
        try {
            // A new Cipher is built on every call. Cipher objects hold state, so these static
            // methods share none between callers.
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, sdk).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, FLAGS);
        } catch (GeneralSecurityException e) {
            // An unusable key lands here, for example one that is not 16, 24 or 32 bytes long.
            throw new IllegalArgumentException(e);
        }
    }

    private static String decode(String text, String key, boolean sdk) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key, sdk).doFinal(Base64.decode(text, FLAGS));
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, boolean sdk) throws GeneralSecurityException {
        // AES needs 16, 24 or 32 bytes after UTF-8 encoding; a 32-character ASCII key gives 32
        // bytes, which is AES-256.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(sdk ? "AES/CBC/PKCS5Padding" : "AES/ECB/PKCS5Padding");
        if (sdk) {
            // The IV is the first 16 bytes of the key. With a key shorter than 16 bytes,
            // IvParameterSpec throws IllegalArgumentException; decode turns that into "", and
            // encode lets it propagate.
            cipher.init(mode, spec, new IvParameterSpec(keyBytes, 0, 16));
        } else {
            cipher.init(mode, spec);
        }
        return cipher;
    }
}
