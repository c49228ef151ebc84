/*
 * Encoding gives one line with no breaks; an unknown charset name throws from Charset.forName.
 */
package com.base.util;

import java.nio.charset.Charset;

// Base64 of text in the given charset, on android.util.Base64.
public class Base64 {

    public static String encode(String text, String charset) {
        return android.util.Base64.encodeToString(text.getBytes(Charset.forName(charset)), android.util.Base64.NO_WRAP);
    }

    public static String decode(String text, String charset) {
        // DEFAULT decoding also accepts input with line breaks.
        return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), Charset.forName(charset));
    }
}
