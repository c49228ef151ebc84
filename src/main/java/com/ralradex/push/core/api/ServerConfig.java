/*
 * Chooses the base URL for the push server and builds an HttpClient with a JSON converter for it.
 * The static block logs a message, picks the configurable provider and sets a default base.
 * setBaseUrl replaces that base and switches back to the configurable provider, while
 * setReleaseMode(true) swaps in a fixed release address. Each createClient call reads the current
 * provider, so a change reaches only clients built afterwards.
 */
package com.ralradex.push.core.api;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.api.net.HttpClient;
import com.ralradex.push.core.api.net.converter.json.JsonConverterFactory;

public class ServerConfig {
    private static String baseUrl;

    private static UrlProvider urlProvider;

    static {
        JodoPushHandler.getInstance().getLogger().logInfo("url","Use ReleaseHost");
        urlProvider = new ConfigurableUrlProvider(); // 默认使用可配置的URL
         baseUrl = "https://push.example";
    }
    public static void setBaseUrl( String baseUrl) {
        ServerConfig.baseUrl = baseUrl;
        // Forces the configurable provider, because the release provider would ignore the new
        // baseUrl.
        setReleaseMode(false); // 使用可配置URL
    }

    public static void setReleaseMode(boolean isRelease) {
        ServerConfig.urlProvider = isRelease
                ? new ReleaseUrlProvider()
                : new ConfigurableUrlProvider();
    }
    private interface UrlProvider {
        String getBaseUrl();
    }
    private static class ReleaseUrlProvider implements UrlProvider {
        @Override
        public String getBaseUrl() {
            return "https://push.example/";
        }
    }

    private static class ConfigurableUrlProvider implements UrlProvider {
        @Override
        public String getBaseUrl() {
            // Reads the static baseUrl each time it is called and appends a slash, so setBaseUrl
            // affects an existing provider. A base that already ends in a slash ends up with two.
            return baseUrl + "/";
        }
    }

    private static UrlProvider getUrlProvider() {
        return urlProvider;
    }

    public static HttpClient createClient() {
        return new HttpClient.Builder()
                .baseUrl(getUrlProvider().getBaseUrl())
                .addConverterFactory(JsonConverterFactory.create())
                .build();
    }


}
