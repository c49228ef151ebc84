/*
 * AES helpers using ECB mode with PKCS7 padding, keyed directly by the UTF-8 bytes of a string,
 * with ciphertext carried as text through EncodeUtil. Two hashing and mapping helpers sit
 * alongside them. decryptAES turns every failure into a printed message and a null result.
 * encryptAES returns null only for a null key and rethrows every other failure as it is through
 * sneakyThrow.
 */
package com.branelin.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * The key's UTF-8 byte length must be a valid AES key size (16, 24 or 32 bytes), or
     * cipher.init throws and null is returned. The decrypted text is written to the debug log
     * before it is returned.
     */
    public static String decryptAES(String encryptStr, String decryptKey) {
        try {
            if (decryptKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            byte[] raw = decryptKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted1 = EncodeUtil.decode(encryptStr);
            // The inner catch separates failures of doFinal, such as a wrong key or bad padding,
            // from setup failures, but both yield null.
            try {
                byte[] original = cipher.doFinal(encrypted1);
                String originalString = new String(original, "utf-8");
                SdkLog.logDebug("originalString: " + originalString);
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }


    /**
     * 加密
     *
     * @param content   需要加密的内容
     * @param encryptKey 加密密码
     */
    public static String encryptAES(String content, String encryptKey) {
        // A null key is the one failure that returns null instead of throwing.
        try {
            if (encryptKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            byte[] raw = encryptKey.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

            return EncodeUtil.encode(encrypted);
        } catch (Throwable e) {
            // Checked exceptions such as BadPaddingException reach the caller unwrapped and
            // undeclared. The throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Digits 0 to 9 become letters a to j. Any other character is appended as its decimal char
     * code, so "a1" becomes "97b".
     */
    public static String mapDigitsToLetters(String s) {
        StringBuffer sb = new StringBuffer();
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '0')
                sb.append("a");
            else if (c[i] == '1')
                sb.append("b");
            else if (c[i] == '2')
                sb.append("c");
            else if (c[i] == '3')
                sb.append("d");
            else if (c[i] == '4')
                sb.append("e");
            else if (c[i] == '5')
                sb.append("f");
            else if (c[i] == '6')
                sb.append("g");
            else if (c[i] == '7')
                sb.append("h");
            else if (c[i] == '8')
                sb.append("i");
            else if (c[i] == '9')
                sb.append("j");
            else
                sb.append((int) c[i]);
        }
        return sb.toString();
    }

    /**
     * Uppercase hex MD5 of the string's default-charset bytes. For byte -85 (0xAB), the value is
     * sign-extended to an int, and >>> 4 then & 0xf leaves 0xA, so the pair written is "AB".
     */
    public final static String md5(String s) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable object is thrown unchanged
        // whatever type T is inferred as.
        throw (T) thrown;
    }
}
