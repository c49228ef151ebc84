/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.galvono;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of the UTF-8 text as lowercase hex, the digest SignUtils signs with.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff, and
                // %02x pads 5 to 05, which keeps every byte at two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
