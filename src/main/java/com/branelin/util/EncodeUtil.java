/*
 * Encodes bytes as Base64 without line breaks (NO_WRAP) and decodes such text back to bytes.
 */
package com.branelin.util;

import android.util.Base64;

/**
 * Base64 for CryptoUtil's ciphertext.
 */
public class EncodeUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
