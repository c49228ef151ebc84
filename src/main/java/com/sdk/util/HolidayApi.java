package com.sdk.util;

import com.base.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The holiday list the real-name screens read when they check the play window without the
 * server's heartbeat: GET HOLIDAY_URL + year answers {"code":0,"data":["yyyy-MM-dd",...]}.
 */
public class HolidayApi {
    public static String HOLIDAY_URL = "https://holiday.vendor.example/holidays/";

    /**
     * Blocking GET; the body text, or "" when the request fails.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            LogUtil.e("HolidayApi get failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
