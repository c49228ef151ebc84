/*
 * Tests the attribution plugin through engine messages and the server's recorded attribution
 * requests and log events: first attribution as an install, a repeat as a known device, a failure
 * from a mismatched secret, the stored answer when initActive gives no secret, and the lifecycle
 * log calls. Tests that replace routes reinstall the attribution routes in finally, even when an
 * assertion fails.
 */
package com.branelin.host;

import static com.branelin.host.EventsJobsTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.base.id.Puid;
import com.branelin.plugin.AttributeUnityPlugin;
import com.branelin.standin.AttributeRoutes;
import com.branelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

public class AttributionTest extends PluginTest {

    @Test
    public void attributeAnswersTheAttributionFirstAsInstallThenAsKnownDevice() throws Exception {
        initSdk();
        String puid = Puid.getPuid(activity);
        AttributeUnityPlugin.attribute(activity);
        JSONObject first = new JSONObject(await("attributeDataSuccess", "attributeDataFailure"));
        assertEquals("GOOGLE_PLAY", first.getString("channel"));
        assertTrue(first.getBoolean("is_first"));
        // The server keeps the latest request per puid; the first run sends event install with a
        // non-empty mac.
        assertEquals("install", server.attributeRequests.get(puid).getString("event"));
        assertFalse(server.attributeRequests.get(puid).getString("mac").isEmpty());

        // The repeat sends an empty mac and keeps the install_time of the first answer.
        AttributeUnityPlugin.attribute(activity, false, true);
        JSONObject again = new JSONObject(await("attributeDataSuccess", "attributeDataFailure"));
        assertFalse(again.getBoolean("is_first"));
        assertEquals(first.getLong("install_time"), again.getLong("install_time"));
        assertEquals("", server.attributeRequests.get(puid).getString("mac"));
    }

    @Test
    public void attributeFailureReachesTheEngine() throws Exception {
        initSdk();
        // The device is handed a secret other than the one the server decrypts with.
        StandInServer.Route wrongSecret = request -> {
            server.attributeSecrets.put(request.header("puid"), "2222");
            return new JSONObject().put("secret", "1111");
        };
        // Both init routes get the wrong secret, for a new and for a known device alike.
        server.route("/attribute/init", wrongSecret);
        server.route("/attribute/initActive", wrongSecret);
        try {
            AttributeUnityPlugin.attribute(activity);
            JSONObject error = new JSONObject(await("attributeDataFailure", "attributeDataSuccess"));
            assertEquals(1004, error.getInt("domainCode"));
            assertEquals("bad encrypt_data", error.getString("domainMessage"));
            assertEquals("SDKErrorDomainSDKServer", error.getString("errorDomain"));
        } finally {
            AttributeRoutes.install(server);
        }
    }

    @Test
    public void aKnownDeviceWhoseInitActiveGivesNoSecretGetsItsStoredAttribution() throws Exception {
        initSdk();
        AttributeUnityPlugin.attribute(activity);
        String first = await("attributeDataSuccess", "attributeDataFailure");
        // initActive now answers with no secret, so the second call must return the first answer
        // unchanged.
        server.route("/attribute/initActive", request -> new JSONObject());
        try {
            AttributeUnityPlugin.attribute(activity);
            assertEquals(first, await("attributeDataSuccess", "attributeDataFailure"));
        } finally {
            AttributeRoutes.install(server);
        }
    }

    @Test
    public void lifecycleCallsReportToTheLogHostAndPurchaseOnlyWhenAsked() throws Exception {
        initSdk();
        // The nanoTime suffix gives this run its own username.
        String player = "player-" + System.nanoTime();
        // Only log events after this index are searched.
        int from = server.logEvents.size();
        AttributeUnityPlugin.init(activity, "app-1", "key-1", "channel-1", "2.0", player, true, false);
        AttributeUnityPlugin.onResume(activity);
        AttributeUnityPlugin.register();
        AttributeUnityPlugin.purchase();
        AttributeUnityPlugin.onPause(activity);
        JSONObject created = logged(from, "attributeActivityCreated");
        assertEquals("app-1", created.getString("appId"));
        assertEquals("channel-1", created.getString("channel"));
        assertEquals(player, logged(from, "attributeRegister").getString("username"));
        assertEquals(player, logged(from, "attributePurchase").getString("username"));

        from = server.logEvents.size();
        // The same init with the seventh argument false: register is still logged, purchase is
        // not.
        AttributeUnityPlugin.init(activity, "app-1", "key-1", "channel-1", "2.0", player, false, false);
        AttributeUnityPlugin.purchase();
        AttributeUnityPlugin.register();
        logged(from, "attributeRegister");
        assertFalse(server.logEvents.subList(from, server.logEvents.size()).toString().contains("attributePurchase"));
    }
}
