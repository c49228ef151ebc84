/*
 * Hashes a string's UTF-8 bytes or a file's bytes and gives 32 lowercase hex digits.
 */
package com.base.util.encrypt;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Lowercase hex MD5.
public class MD5Util {

    public static String getMD5String(String text) {
        MessageDigest md = md5();
        md.update(text.getBytes(StandardCharsets.UTF_8));
        return toHex(md.digest());
    }

    // MD5 of the file's bytes.
    public static String getMD5String2(Context context, File file) throws IOException {
        MessageDigest md = md5();
        // Reads in 8 KB chunks so the file is never held whole; the stream closes even when a read
        // fails.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
        }
        return toHex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x keeps leading zeros and prints negative bytes as two digits: 0x0a gives "0a",
            // and -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
