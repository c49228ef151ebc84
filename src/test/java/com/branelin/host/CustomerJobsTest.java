/*
 * Checks the customer-service pages and the unread-message polling of the Unity plugin. Each page
 * test calls a launch method, then openedPage builds the started WebViewActivity and reads the URL
 * its web view loaded. The base address and query parameters of that URL are compared with the
 * login or the given problem. The polling test sets an unread count on the server's account and
 * re-logs in after registering the listener. It then counts POSTs to the uncomplete-tickets
 * endpoint to show that polling stops after logout.
 */
package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.branelin.sdk.R;
import com.branelin.sdk.gameterm.WebViewActivity;
import com.mopub.MopubUnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The customer-service page on the CRM host and its unread-message count. */
public class CustomerJobsTest extends PluginTest {

    @Test
    public void launchCustomerOpensTheCustomerPageForTheAccount() throws Exception {
        JSONObject login = new JSONObject(loginWithDevice());
        MopubUnityPlugin.launchCustomer();

        Uri page = Uri.parse(openedPage());
        // Clearing the query isolates the base address, so each parameter is compared on its own
        // below.
        assertEquals(server.url() + "/customer", page.buildUpon().clearQuery().build().toString());
        assertEquals("1001", page.getQueryParameter("game_id"));
        assertEquals(login.getString("accountID"), page.getQueryParameter("game_account_id"));
        assertEquals(login.getString("sessionToken"), page.getQueryParameter("session_token"));
    }

    @Test
    public void launchCustomerWithTransitPageOpensTheTransitPageWithTheProblem() throws Exception {
        initSdk();
        MopubUnityPlugin.launchCustomerWithTransitPage("order-42", "Coins not received");

        Uri page = Uri.parse(openedPage());
        assertEquals(server.url() + "/customer/transit", page.buildUpon().clearQuery().build().toString());
        assertEquals("order-42", page.getQueryParameter("problem_id"));
        assertEquals("Coins not received", page.getQueryParameter("problem_description"));
    }

    @Test
    public void unreadCountIsPolledWhileLoggedIn() throws Exception {
        // This is the server's own account object, so each put below changes what the next poll
        // returns.
        JSONObject account = server.accounts.get(new JSONObject(loginWithDevice()).getString("accountID"));
        try {
            account.put("unread_tickets", 3);
            // After the listener is set, the test logs out and back in and expects the count to
            // arrive after that new login.
            MopubUnityPlugin.setCustomerUnreadMessageListener();
            MopubUnityPlugin.logout();
            await("sdkLogoutSuccess");
            MopubUnityPlugin.loginWithDevice();
            await("sdkLoginDeviceSuccess");
            awaitUnread("{\"unread\":3}");

            account.put("unread_tickets", 5);
            // Idling the main looper for 30 s runs any delayed work due in that span, which is
            // expected to include a poll that returns the new count of 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            awaitUnread("{\"unread\":5}");

            MopubUnityPlugin.logout();
            await("sdkLogoutSuccess");
            // Counts polls at logout. Another 30 s of idle looper time plus 500 ms of host time
            // must not add any.
            int polls = polls();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            UnityHost.runFor(500);
            assertEquals(polls, polls());
        } finally {
            account.remove("unread_tickets");
        }
    }

    /** The customer page started by the last call, shown in the SDK's web view; returns its address. */
    private String openedPage() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Building and setting up the activity from the started intent makes its web view load.
        // The loaded URL must equal the intent's url extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.cus_ser_web_view)).getLastLoadedUrl();
        assertEquals(started.getStringExtra("url"), url);
        return url;
    }

    private static int polls() {
        int count = 0;
        for (String request : server.received) {
            // The trailing space in the prefix ends the path, so a longer path that begins the
            // same way is not counted.
            count += request.startsWith("POST /api/tickets/uncomplete ") ? 1 : 0;
        }
        return count;
    }

    /** Waits for an unread count message with this text; an earlier poll's answer may come first. */
    private static void awaitUnread(String expected) throws InterruptedException {
        // Reads up to three unreadMessageUpdated messages, because a poll started before the
        // change may answer with the old count first.
        for (int i = 0; i < 3; i++) {
            if (expected.equals(await("unreadMessageUpdated"))) {
                return;
            }
        }
        fail("no unread count " + expected);
    }
}
