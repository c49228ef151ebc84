/*
 * Two network helpers: one checks whether an active network is available, the other reads an
 * InputStream into a String.
 */
package com.branelin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NetworkUtil2 {

    /**
     * Returns false for a null context or when there is no active network. getActiveNetworkInfo
     * requires the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }
    /**
     * Reads 1024 bytes at a time until end of stream and decodes the bytes with the platform
     * default charset. The stream is closed on every path, and null is returned after a logged
     * read error.
     */
    public static String readStreamToString(InputStream inputStream) {
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            inputStream.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            SdkLog.logError(e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

}
