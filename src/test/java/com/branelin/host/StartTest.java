/*
 * Tests SDK init through the plugin. A successful init leaves the core initialized with region
 * "US" and an 8-character activation code. Failed inits answer sdkInitFailed with a client code
 * and a domain code. The failure test swaps the /config/get route and the cached config, clears
 * InitCommand.initFinished so init can run again, and restores everything in finally before
 * running initSdk once more.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.command.InitCommand;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.standin.StandInServer;
import com.mopub.MopubUnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends PluginTest {

    @Test
    public void initFetchesTheConfigAndAnswersSuccess() throws Exception {
        initSdk();
        assertTrue(BranelinSDKCore.getInstance().isHasInit());
        assertEquals("US", BranelinSDKCore.getInstance().getRegion());
        assertEquals(8, BranelinSDKCore.getInstance().getmActivateCode().length());
    }

    @Test
    public void initFailuresReachTheEngineWithTheirCodes() throws Exception {
        initSdk();
        // route returns the previous handler, which is kept so finally can restore it. A domain
        // error 1001 from the config call gives client code 10014.
        StandInServer.Route config = server.route("/config/get", request -> StandInServer.fail(1001, "unknown game"));
        // The cached config is saved now and restored in finally.
        JSONObject settings = ReflectionHelpers.getStaticField(SdkInfo.class, "configCache");
        try {
            // Clearing initFinished lets init be called again after the init that initSdk already
            // finished.
            ReflectionHelpers.setStaticField(InitCommand.class, "initFinished", false);
            MopubUnityPlugin.init("1.0.0");
            JSONObject refused = new JSONObject(await("sdkInitFailed"));
            assertEquals(10014, refused.getInt("clientCode"));
            assertEquals(1001, refused.getInt("domainCode"));

            // An HTTP 503 gives client code 10013, with the HTTP status 503 as the domain code.
            server.route("/config/get", request -> new StandInServer.Reply(503, "down"));
            MopubUnityPlugin.init("1.0.0");
            JSONObject down = new JSONObject(await("sdkInitFailed"));
            assertEquals(10013, down.getInt("clientCode"));
            assertEquals(503, down.getInt("domainCode"));

            // The settings are copied through toString before the put, so the saved object stays
            // whole for finally. An empty game_id, while the route still answers 503, gives client
            // code 10022.
            ReflectionHelpers.setStaticField(SdkInfo.class, "configCache",
                    new JSONObject(settings.toString()).put("game_id", ""));
            MopubUnityPlugin.init("1.0.0");
            assertEquals(10022, new JSONObject(await("sdkInitFailed")).getInt("clientCode"));
        } finally {
            ReflectionHelpers.setStaticField(SdkInfo.class, "configCache", settings);
            server.route("/config/get", config);
            initSdk();
        }
    }
}
