/*
 * Supplies base URLs and newly built ApiClient instances for the SDK's backend services. Static
 * fields hold the log, API and CRM hosts, and a HostUrls strategy turns them into per-service base
 * URLs. Release mode is chosen at class load and setDebugMode swaps it. Release URLs read apiHost
 * and crmHost on every call, so the setters affect clients built afterwards, while debug URLs are
 * fixed staging addresses. Log and time URLs are built from logHost in either mode.
 */
package com.branelin.sdk.net;

import android.util.Log;

import com.branelin.sdk.net.http.ApiClient;
import com.branelin.sdk.net.http.converter.json.JsonConverterFactory;

public class ApiHostManager {

    /**
     * Base for clientLogUrl and timeUrl in both modes; changed only through setLogHost.
     */
    private static String logHost = "https://telemetry.vendor.example";
    private static String apiHost = "https://service.vendor.example";
    private static String crmHost = "https://records.vendor.example";
    /**
     * Last path segment of clientLogUrl, changed through setLogSubPath.
     */
    private static String logSubPath = "light_client_log";

    /**
     * Active URL strategy; replaced as a whole by setDebugMode.
     */
    private static HostUrls hosts;

    static {
        // Runs once when the class is first used, so release hosts apply until setDebugMode(true)
        // is called.
        Log.e("LManager", "Use ReleaseHost");
        hosts = new ReleaseHostUrls();
    }

    /**
     * Builds a new client with a JSON converter on every call; no client is cached. In release
     * mode the base URL is apiHost plus "/account/".
     */
    public static ApiClient accountService() {
        return new ApiClient.Builder().baseUrl(currentHosts().accountUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static ApiClient addictionService() {
        return new ApiClient.Builder().baseUrl(currentHosts().addictionUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    /**
     * For a logHost of "h" with the default sub path this gives "h/clientlog/light_client_log".
     */
    public static String clientLogUrl() {
        return logHost + "/clientlog/" + logSubPath;
    }

    public static String timeUrl() {
        return logHost + "/time";
    }

    public static ApiClient gameService() {
        return new ApiClient.Builder().baseUrl(currentHosts().gameUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static ApiClient configService() {
        return new ApiClient.Builder().baseUrl(currentHosts().configUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    /**
     * Returns the CRM host with no trailing slash, unlike the other service base URLs.
     */
    public static String crmUrl() {
        return currentHosts().crmUrl();
    }

    public static ApiClient crmService() {
        return new ApiClient.Builder().baseUrl(currentHosts().crmUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    private static HostUrls currentHosts() {
        return hosts;
    }

    public static ApiClient rootService() {
        return new ApiClient.Builder().baseUrl(currentHosts().rootUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static ApiClient payService() {
        return new ApiClient.Builder().baseUrl(currentHosts().payUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static ApiClient rankService() {
        return new ApiClient.Builder().baseUrl(currentHosts().rankUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static ApiClient addictionPreventService() {
        return new ApiClient.Builder().baseUrl(currentHosts().addictionPreventUrl()).addConverterFactory(JsonConverterFactory.create()).build();
    }

    public static void setLogSubPath(String logSubPath) {
        ApiHostManager.logSubPath = logSubPath;
    }

    public static void setLogHost(String host) {
        ApiHostManager.logHost = host;
    }

    /**
     * Each call makes a fresh, stateless strategy instance; the choice lasts until the next call.
     */
    public static void setDebugMode(boolean debug) {
        if (debug) {
            Log.e("LManager", "reset DebugHost");
            hosts = new DebugHostUrls();
        } else {
            Log.e("LManager", "reset ReleaseHost");
            hosts = new ReleaseHostUrls();
        }
    }

    /**
     * Also forces release mode, since debug URLs ignore apiHost; a later setDebugMode(true) points
     * clients at staging again.
     */
    public static void setApiHost(String host) {
        ApiHostManager.apiHost = host;
        setDebugMode(false);
    }

    /**
     * Takes effect only in release mode, because the debug CRM URL is a fixed literal.
     */
    public static void setCrmHost(String host) {
        ApiHostManager.crmHost = host;
    }

    /**
     * Per-service base URLs; every implementation ends them with "/" except crmUrl.
     */
    private interface HostUrls {
        String rankUrl();

        String rootUrl();

        String addictionUrl();

        /**
         * Both implementations return the same path here as addictionUrl.
         */
        String addictionPreventUrl();

        String accountUrl();

        String crmUrl();

        String payUrl();

        String gameUrl();

        String configUrl();
    }

    /**
     * Reads the static host fields at call time rather than copying them, so setter changes show
     * up immediately.
     */
    private static class ReleaseHostUrls implements HostUrls {
        @Override
        public String rankUrl() {
            return ApiHostManager.apiHost + "/rank/";
        }

        @Override
        public String rootUrl() {
            return ApiHostManager.apiHost + "/";
        }

        @Override
        public String addictionUrl() {
            return ApiHostManager.apiHost + "/addictionPrevent/";
        }

        @Override
        public String addictionPreventUrl() {
            return ApiHostManager.apiHost + "/addictionPrevent/";
        }

        @Override
        public String accountUrl() {
            return ApiHostManager.apiHost + "/account/";
        }

        @Override
        public String crmUrl() {
            return ApiHostManager.crmHost;
        }

        @Override
        public String payUrl() {
            return ApiHostManager.apiHost + "/pay/";
        }

        @Override
        public String gameUrl() {
            return ApiHostManager.apiHost + "/game/";
        }

        @Override
        public String configUrl() {
            return ApiHostManager.apiHost + "/config/";
        }
    }

    /**
     * Constant staging host for DebugHostUrls; no setter changes it.
     */
    private final static String testHost = "https://service-staging.vendor.example";
    private static class DebugHostUrls implements HostUrls {

        @Override
        public String rankUrl() {
            return testHost + "/rank/";
        }

        @Override
        public String rootUrl() {
            return testHost + "/";
        }

        @Override
        public String addictionUrl() {
            return testHost + "/addictionPrevent/";
        }

        @Override
        public String addictionPreventUrl() {
            return testHost + "/addictionPrevent/";
        }

        @Override
        public String accountUrl() {
            return testHost + "/account/";
        }

        @Override
        public String crmUrl() {
            return "https://records-staging.vendor.example";
        }

        @Override
        public String payUrl() {
            return testHost + "/pay/";
        }

        @Override
        public String gameUrl() {
            return testHost + "/game/";
        }

        @Override
        public String configUrl() {
            return testHost + "/config/";
        }
    }
}
