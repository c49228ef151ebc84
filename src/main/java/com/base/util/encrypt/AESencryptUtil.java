/*
 * Encrypts to lowercase hex and decrypts from hex or Base64; every call builds its own Cipher from
 * the shared key.
 */
package com.base.util.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES/ECB/PKCS5Padding. The key is the UTF-8 bytes of the given text, zero-padded or cut to 16.
public class AESencryptUtil {
    private final SecretKeySpec key;

    public AESencryptUtil(String key) {
        // For example, a 3-byte key text is followed by 13 zero bytes, and text over 16 bytes
        // keeps its first 16, so the key is always AES-128.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    public String encryptForHexString(String text) throws Exception {
        // Padding rounds up to 16-byte blocks: 5 bytes of text give 16 bytes, or 32 hex digits.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String decryptForHexString(String hex) throws Exception {
        // Two hex digits per byte, in upper or lower case.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    // Takes Base64 ciphertext.
    public String decrypt(String base64) throws Exception {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A fresh Cipher per call keeps its state out of other calls and threads.
        cipher.init(mode, key);
        return cipher;
    }
}
