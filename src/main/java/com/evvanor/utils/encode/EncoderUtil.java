/*
 * Static string helpers for building request keys: an MD5 hex digest, picks of the characters at
 * even or odd positions, and a random salt number. The only state they keep is the shared Random.
 */
package com.evvanor.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class EncoderUtil {
    private static final Random RANDOM = new Random();

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String encodeByMD5(String text) {
        try {
            // The UTF-8 encoding is fixed so the digest does not depend on the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask maps each byte to 0..255, so -1 prints as "ff" and every byte gives
                // exactly two digits. MD5's 16 bytes therefore always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected to run; if it
            // does, it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The characters at even positions (0, 2, 4, ...): the key pick of the common cipher.
     */
    public static String getEvenStr(String text) {
        return pick(text, 0);
    }

    /**
     * The characters at odd positions (1, 3, 5, ...): the key pick of the SDK cipher.
     */
    public static String getSDKEvenStr(String text) {
        return pick(text, 1);
    }

    private static String pick(String text, int start) {
        StringBuilder sb = new StringBuilder();
        // Example: "abcdef" gives "ace" from start 0 and "bdf" from start 1. An empty text gives
        // "", and so does a one-character text from start 1.
        for (int i = start; i < text.length(); i += 2) {
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * A random number of up to six digits, to salt request keys.
     */
    public static int ranNumber() {
        // The range is 0..999999, so the value can have fewer than six digits when printed; 42 is
        // a possible result.
        return RANDOM.nextInt(1000000);
    }
}
