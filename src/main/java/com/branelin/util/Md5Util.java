/*
 * MD5 of a string's default-charset bytes as 32 lowercase hex characters. A fresh MessageDigest is
 * created on every call, so the class shares no mutable state between threads.
 */
package com.branelin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    private static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};

    private static MessageDigest createMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String md5(String data) {
        MessageDigest md = createMd5Digest();
        md.update(data.getBytes());
        byte[] digest = md.digest();
        return toHex(digest);
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is masked before shifting, so the sign does not matter: 0xAB yields
            // 'a' then 'b'.
            stringBuilder.append(HEX_CHARS[(bytes[i] & 0xf0) >>> 4]);
            stringBuilder.append(HEX_CHARS[bytes[i] & 0x0f]);
        }
        return stringBuilder.toString();
    }
}
