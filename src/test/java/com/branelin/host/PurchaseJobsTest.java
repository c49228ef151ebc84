package com.branelin.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.alipay.sdk.app.PayTask;
import com.base.util.io.PreferencesUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.purchase.ali.AliNativePayment;
import com.branelin.sdk.purchase.ali.AliPayActivity;
import com.branelin.sdk.purchase.func.PaymentListDialog;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.google.GooglePayActivity;
import com.branelin.sdk.purchase.oppo.OppoPayActivity;
import com.branelin.sdk.purchase.vivo.VivoPayActivity;
import com.branelin.sdk.purchase.web.WebPayActivity;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;
import com.branelin.sdk.wxapi.WXPayEntryActivity;
import com.branelin.standin.StandInServer;
import com.branelin.standin.StandInServer.Route;
import com.mopub.MopubUnityPlugin;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseJobsTest extends PluginTest {

    @After
    public void forgetStorePurchases() {
        BillingClient.reset();
    }

    @Test
    public void paymentFailsWhenTheStoreAnswersUnpaid() throws Exception {
        loginWithDevice();
        String cpOrderId = startPayment("coins_100");
        startedPayActivity(GooglePayActivity.class);

        // The paymentFailed text is JSON whose MopubSDKError and paymentInfo fields are themselves
        // JSON texts, hence the second parse on each.
        JSONObject failed = new JSONObject(await("paymentFailed"));
        assertEquals("User canceled", new JSONObject(failed.getString("MopubSDKError")).getString("clientMessage"));
        assertEquals(cpOrderId, new JSONObject(failed.getString("paymentInfo")).getString("cpOrderID"));
        assertEquals("CREATED", orderOf(cpOrderId).getString("state"));
    }

    @Test
    public void paidItemIsValidatedListedUnconsumedAndGoneOnceConsumed() throws Exception {
        loginWithDevice();
        MopubUnityPlugin.setUnconsumedItemUpdatedListener();
        BillingClient.setNextPurchase(new Purchase("{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-" + System.nanoTime() + "\"}", "sig"));
        String cpOrderId = startPayment("coins_100");
        startedPayActivity(GooglePayActivity.class);

        // By the time paymentProcessing arrives, the server has validated the receipt and marked
        // the order PAID.
        await("paymentProcessing");
        JSONObject order = orderOf(cpOrderId);
        String orderId = order.getString("game_order_id");
        assertEquals("PAID", order.getString("state"));
        // Moves the paused main looper's clock on by 1 s, so that the SDK's delayed posts, such as
        // the next unconsumed-items poll, come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // consumeState 0 marks the item as not yet consumed; it reads 1 once consumed, as the
        // fetchAllPurchasedItems check further down expects.
        assertEquals(0, awaitListing("unconsumedItemUpdated", orderId).getInt("consumeState"));
        MopubUnityPlugin.fetchUnconsumedPurchasedItems();
        assertNotNull(itemOf(await("fetchUnconsumedPurchasedItems"), orderId));

        MopubUnityPlugin.consumePurchase(orderId);
        waitFor("the purchase consumed", () -> order.optInt("consume_state") == 1);
        // Gives the SDK a second to handle the consume reply before the unconsumed list is asked
        // for again.
        UnityHost.runFor(1000);
        MopubUnityPlugin.fetchUnconsumedPurchasedItems();
        assertNull(itemOf(await("fetchUnconsumedPurchasedItems"), orderId));
        MopubUnityPlugin.fetchAllPurchasedItems();
        assertEquals(1, itemOf(await("fetchAllPurchasedItems"), orderId).getInt("consumeState"));
    }

    @Test
    public void consumeIsSentAgainAfterTheServerAnswersBusy() throws Exception {
        String accountId = new JSONObject(loginWithDevice()).getString("accountID");
        // A login makes the payment module look up the account's unconsumed orders (to resend
        // consumes that never confirmed); let that finish before the order exists.
        UnityHost.runFor(1000);
        String orderId = "GO-busy-" + System.nanoTime();
        JSONObject order = new JSONObject().put("game_order_id", orderId).put("account_id", accountId).put("item_id", "coins_100")
                .put("type", "1").put("cp_order_id", "cp-" + orderId).put("price", "0.99").put("state", "PAID")
                .put("consume_state", 0).put("purchase_date", System.currentTimeMillis());
        server.orders.put(orderId, order);
        server.consumeBusy.set(1);
        try {
            MopubUnityPlugin.consumePurchase(orderId);
            waitFor("the consume requests to finish", () -> server.consumeBusy.get() == 0);
            UnityHost.runFor(500);
            // After the busy answer the order must still be unconsumed; only the retry may consume
            // it.
            assertEquals(0, order.getInt("consume_state"));
            // Advances the main looper's clock by 15 s so the SDK's delayed resend of the consume
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            waitFor("the purchase consumed", () -> order.optInt("consume_state") == 1);
            // Exactly two consume requests name this order: the one answered busy and the resend.
            assertEquals(2, server.received.stream().filter(r -> r.contains("/pay/consume") && r.contains(orderId)).count());
        } finally {
            // Cleared even on failure, so that a later test's consume is never answered busy.
            server.consumeBusy.set(0);
        }
    }

    @Test
    public void fetchPaymentItemDetailsListsTheCatalog() throws Exception {
        loginWithDevice();
        MopubUnityPlugin.fetchPaymentItemDetails();
        // The success text is a JSON array of JSON texts, one per item, in catalog order.
        JSONArray items = new JSONArray(await("fetchPaymentItemDetailsSuccess"));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(new JSONObject(items.getString(i)).getString("itemID"));
        }
        // The order of ids is asserted too, and formattedPrice is then read from index 0, which is
        // coins_100.
        assertEquals(List.of("coins_100", "vip_month"), ids);
        assertEquals("$0.99", new JSONObject(items.getString(0)).getString("formattedPrice"));
    }

    @Test
    public void paidSubscriptionIsReportedAndListed() throws Exception {
        loginWithDevice();
        MopubUnityPlugin.setSubscriptionIntemUpdatedlistener();
        BillingClient.setNextPurchase(new Purchase("{\"productId\":\"vip_month\",\"purchaseToken\":\"sub-" + System.nanoTime() + "\"}", "sig"));
        String cpOrderId = startPayment("vip_month");
        startedPayActivity(GooglePayActivity.class);

        // A subscription sends no engine message at once, so the test waits on the server order
        // itself.
        waitFor("the order paid", () -> "PAID".equals(orderOf(cpOrderId).optString("state")));
        String orderId = orderOf(cpOrderId).getString("game_order_id");
        // A Google subscription tells the game nothing at once: the validated receipt only brings
        // the next poll forward to 1 s.
        UnityHost.runFor(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only listings that include this order count; state 1 is what the test expects for the
        // paid subscription.
        assertEquals(1, awaitListing("subscriptionItemUpdated", orderId).getInt("state"));
        MopubUnityPlugin.fetchAllPurchasedSubscriptionItems();
        assertEquals(1, itemOf(await("fetchAllPurchasedSubscriptionItems"), orderId).getInt("state"));
    }

    @Test
    public void restoreSubscriptionGoesThroughTheStore() throws Exception {
        loginWithDevice();
        MopubUnityPlugin.restoreSubscription();
        startedPayActivity(GooglePayActivity.class);
        // Both the success and the failure event end the wait, so a failed restore shows up as a
        // wrong value rather than as a 15 s timeout.
        assertEquals("success", await("restoreSubscriptionSuccess", "restoreSubscriptionFailed"));
    }

    @Test
    public void oppoPaymentIsChosenFromThePaymentList() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("OPPO_PAY");
        GameCenterSDK.payPaid = true;
        try {
            String cpOrderId = startPayment("coins_100");
            List<View> items = paymentListItems();
            assertEquals(2, items.size());
            items.get(1).performClick();
            startedPayActivity(OppoPayActivity.class);

            await("paymentProcessing");
            String orderId = orderOf(cpOrderId).getString("game_order_id");
            // The Oppo path is taken only when the SDK asks the server for payment parameters for
            // this order.
            assertTrue(server.received.stream().anyMatch(r -> r.contains("/pay/getPaymentParams") && r.contains(orderId)));
        } finally {
            // Restored even on failure, because these are shared static switches.
            GameCenterSDK.payPaid = false;
            server.paymentMethods.remove("OPPO_PAY");
        }
    }

    @Test
    public void aliPayIsCancelledByDefaultAndAPaidOrderIsCheckedAtTheServer() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("ALI_PAY");
        try {
            String cpOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            startedPayActivity(AliPayActivity.class);
            assertEquals("Operate Canceled", errorOf(await("paymentFailed")).getString("clientMessage"));
            assertEquals("CREATED", orderOf(cpOrderId).getString("state"));

            PayTask.payPaid = true;
            String paidOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            startedPayActivity(AliPayActivity.class);
            await("paymentProcessing");
            JSONObject order = orderOf(paidOrderId);
            assertEquals("PAID", order.getString("state"));
            // A paid Alipay order must be checked at the server by its payment_id before it counts
            // as PAID.
            assertTrue(server.received.stream().anyMatch(r -> r.contains("/pay/validateAliPayResult")
                    && r.contains(order.optString("payment_id"))));
        } finally {
            PayTask.payPaid = false;
            server.paymentMethods.remove("ALI_PAY");
        }
    }

    @Test
    public void aliPayReceiptKeptFromAnEarlierRunIsCheckedAtLogin() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("ALI_PAY");
        PayTask.payPaid = true;
        // Sets the distributor setting to CHN_ANDROID and keeps the old value, which the finally
        // block restores; null would remove the key there.
        Object distributor = setting("distributor", "CHN_ANDROID");
        try {
            // An order Alipay took, whose check did not reach the server: its receipt is kept.
            String cpOrderId = startPayment("coins_100");
            // route swaps in a handler that fails every receipt check with code 5000 and returns
            // the previous route, which is put back once the payment has gone through.
            Route validate = server.route("/pay/validateAliPayResult", request -> StandInServer.fail(5000, "down"));
            paymentListItems().get(1).performClick();
            startedPayActivity(AliPayActivity.class);
            await("paymentProcessing");
            server.route("/pay/validateAliPayResult", validate);
            JSONObject order = orderOf(cpOrderId);
            // The failed check leaves the order CREATED, even though Alipay took the payment.
            assertEquals("CREATED", order.getString("state"));
            String kept = PreferencesUtil.getString(activity, AliNativePayment.ALI_PAY_VALIDATE_KEY);
            // The kept receipt text ends with a space and then this order's payment_id.
            assertTrue(kept, kept.endsWith(" " + order.getString("payment_id")));
            // The check at login runs on the activity the payment module keeps (see
            // nextStartedPayScreen), whose preferences are another test's when one ran before.
            Activity payHost = ReflectionHelpers.getField(SDKPurchaseDelegate.getInstance(), "context");
            // Copies the receipt into the kept activity's preferences, which are the ones the
            // login-time check reads.
            PreferencesUtil.putString(payHost, AliNativePayment.ALI_PAY_VALIDATE_KEY, kept);

            // A logout followed by a fresh login is what starts the check of the stored receipt.
            MopubUnityPlugin.logout();
            await("sdkLogoutSuccess");
            loginWithDevice();
            waitFor("the stored receipt checked", () -> "PAID".equals(order.optString("state")));
            // Once the server accepts the receipt, the SDK removes the stored key, so the same
            // receipt is not checked again at a later login.
            waitFor("the stored receipt dropped", () -> PreferencesUtil.getString(payHost, AliNativePayment.ALI_PAY_VALIDATE_KEY) == null);
        } finally {
            setting("distributor", distributor);
            PayTask.payPaid = false;
            server.paymentMethods.remove("ALI_PAY");
        }
    }

    @Test
    public void weChatPayIsCancelledByDefaultAndAPaidOrderIsCheckedAtTheServer() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("WECHAT_PAY");
        try {
            String cpOrderId = startPayment("coins_100");
            paymentListItems().get(0).performClick(); // WeChat comes first, recommended
            weChatAnswers(startedPayActivity(WeChatPayActivity.class));
            assertEquals("Operate Canceled", errorOf(await("paymentFailed")).getString("clientMessage"));
            assertEquals("CREATED", orderOf(cpOrderId).getString("state"));

            WXAPIFactory.payPaid = true;
            String paidOrderId = startPayment("coins_100");
            paymentListItems().get(0).performClick();
            weChatAnswers(startedPayActivity(WeChatPayActivity.class));
            await("paymentProcessing");
            JSONObject order = orderOf(paidOrderId);
            assertEquals("PAID", order.getString("state"));
            assertTrue(server.received.stream().anyMatch(r -> r.contains("/pay/validateWechatPayResult")
                    && r.contains(order.optString("payment_id"))));
        } finally {
            WXAPIFactory.payPaid = false;
            server.paymentMethods.remove("WECHAT_PAY");
        }
    }

    @Test
    public void h5AliPayIsCheckedWhenTheUserComesBackFromAlipay() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("WEB_ALI_PAY");
        try {
            String cpOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            // First pass without paying: the user comes back from Alipay to the screen, and the
            // SDK checks the order at the server.
            payInTheH5Page(startedPayScreen(WebPayActivity.class), false);
            JSONObject failed = errorOf(await("paymentFailed"));
            // An unpaid return is reported with this message and domain code 5210, and the order
            // stays CREATED.
            assertEquals("validateAliPayReceiptNetworkError", failed.getString("clientMessage"));
            assertEquals(5210, failed.getInt("domainCode"));
            assertEquals("CREATED", orderOf(cpOrderId).getString("state"));

            String paidOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            payInTheH5Page(startedPayScreen(WebPayActivity.class), true);
            await("paymentProcessing");
            assertEquals("PAID", orderOf(paidOrderId).getString("state"));
        } finally {
            server.paymentMethods.remove("WEB_ALI_PAY");
        }
    }

    @Test
    public void h5PayPageWithACertificateErrorFailsThePayment() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("WEB_ALI_PAY");
        try {
            String cpOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            ActivityController<WebPayActivity> screen = startedPayScreen(WebPayActivity.class);
            WebView web = h5PayPage(screen);
            // A one-element array lets the anonymous handler record the cancel, since a local
            // boolean cannot be assigned from inside it.
            boolean[] cancelled = new boolean[1];
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            };
            String pageUrl = shadowOf(web).getLastLoadedUrl();
            // Feeds the page's WebViewClient an untrusted-certificate error for the very URL it
            // loaded, as WebView would report a bad certificate.
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                    new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("pay", "pay", "", ""), pageUrl));

            // The SDK must cancel the handler, fail the payment with client code 10052, finish the
            // pay screen and leave the order CREATED.
            assertEquals(10052, errorOf(await("paymentFailed")).getInt("clientCode"));
            assertTrue(cancelled[0]);
            assertTrue(screen.get().isFinishing());
            assertEquals("CREATED", orderOf(cpOrderId).getString("state"));
        } finally {
            server.paymentMethods.remove("WEB_ALI_PAY");
        }
    }

    @Test
    public void vivoPayIsCancelledByDefaultAndAPaidOrderIsCheckedAtTheServer() throws Exception {
        loginWithDevice();
        server.paymentMethods.add("VIVO_PAY");
        try {
            String cpOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            startedPayActivity(VivoPayActivity.class);
            assertEquals("Operate Canceled", errorOf(await("paymentFailed")).getString("clientMessage"));
            assertEquals("CREATED", orderOf(cpOrderId).getString("state"));

            VivoUnionSDK.payPaid = true;
            String paidOrderId = startPayment("coins_100");
            paymentListItems().get(1).performClick();
            startedPayActivity(VivoPayActivity.class);
            await("paymentProcessing");
            JSONObject order = orderOf(paidOrderId);
            assertEquals("PAID", order.getString("state"));
            assertTrue(order.getString("vendor_trade_no").startsWith("vivo"));
        } finally {
            VivoUnionSDK.payPaid = false;
            server.paymentMethods.remove("VIVO_PAY");
        }
    }

    @Test
    public void startPaymentRefusesWhenPurchaseIsDisabledOrTheItemIsUnknown() throws Exception {
        loginWithDevice();
        // An item id absent from the catalog is refused with client code 10051 and the message
        // "item id illegal!".
        MopubUnityPlugin.startPayment("no_such_item", "cp-x", "c1", "s1", "n1", "sv1");
        JSONObject unknown = errorOf(await("paymentFailed"));
        assertEquals(10051, unknown.getInt("clientCode"));
        assertEquals("item id illegal!", unknown.getString("clientMessage"));

        // The game's sdkinfo.res turns purchase off with "disable_purchase"; the SDK keeps the parsed file.
        assertFalse(SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_PURCHASE, false, activity));
        JSONObject config = ReflectionHelpers.getStaticField(SdkInfo.class, "configCache");
        config.put("disable_purchase", true);
        try {
            MopubUnityPlugin.startPayment("coins_100", "cp-x", "c1", "s1", "n1", "sv1");
            assertEquals("SDKNotAllowedPayment", errorOf(await("paymentFailed")).getString("clientMessage"));
        } finally {
            // Removing the key restores the cached config for later tests.
            config.remove("disable_purchase");
        }
    }

    @Test
    public void purchaseJobsRefuseWithoutALogin() throws Exception {
        // Logs in first and then out, so the refusals below come from the logout and not from an
        // SDK that was never initialised.
        loginWithDevice();
        MopubUnityPlugin.logout();
        await("sdkLogoutSuccess");

        MopubUnityPlugin.startPayment("coins_100", "cp-x", "c1", "s1", "n1", "sv1");
        // Every job answers 10049 without a login. startPayment wraps the error in MopubSDKError,
        // while the fetch and restore events carry the error JSON directly.
        assertEquals(10049, errorOf(await("paymentFailed")).getInt("clientCode"));
        MopubUnityPlugin.fetchUnconsumedPurchasedItems();
        assertEquals(10049, new JSONObject(await("fetchUnconsumedPurchasedItemFailedDelegate")).getInt("clientCode"));
        MopubUnityPlugin.fetchAllPurchasedSubscriptionItems();
        assertEquals(10049, new JSONObject(await("fetchAllPurchasedSubscriptionItemsFailedDelegate")).getInt("clientCode"));
        MopubUnityPlugin.restoreSubscription();
        assertEquals(10049, new JSONObject(await("restoreSubscriptionFailed")).getInt("clientCode"));
    }

    // ---- helpers

    /** Starts a payment for the item as the game does; returns its unique cp order id. */
    private String startPayment(String itemId) throws Exception {
        // Fetches the catalog first, as a game does before paying. Either answer ends the wait, so
        // the helper never stalls on it.
        MopubUnityPlugin.fetchPaymentItemDetails();
        await("fetchPaymentItemDetailsSuccess", "fetchPaymentItemDetailsFailed");
        // Each call pops one recorded intent, so the loop empties the queue and the next intent
        // read belongs to this payment.
        while (nextStartedPayScreen() != null) {
            continue; // a screen an earlier test left unbuilt
        }
        // nanoTime makes the cp order id unique, which is how orderOf later finds this payment's
        // server order.
        String cpOrderId = "cp-" + System.nanoTime();
        MopubUnityPlugin.startPayment(itemId, cpOrderId, "c1", "s1", "n1", "sv1");
        return cpOrderId;
    }

    /**
     * The payment module keeps the game activity of the SDK's first init in this JVM (another test's
     * activity when one ran before), and payment screens are started from it: its instrumentation
     * records them.
     */
    private static Intent nextStartedPayScreen() {
        // Reads the SDK delegate's private context field, which holds the kept activity.
        Activity payHost = ReflectionHelpers.getField(SDKPurchaseDelegate.getInstance(), "context");
        Instrumentation instrumentation = ReflectionHelpers.getField(payHost, "mInstrumentation");
        // Robolectric's instrumentation shadow pops the next recorded start intent, or gives null
        // when none is waiting; it is called reflectively.
        return ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation), "getNextStartedActivity");
    }

    /** Waits for the payment to start the given screen and creates it, as Android would. */
    private static <T extends Activity> T startedPayActivity(Class<T> type) throws Exception {
        return startedPayScreen(type).get();
    }

    /**
     * Polls every 50 ms for up to 15 s, running the SDK between polls. It then checks that the
     * intent names the expected class and builds that screen from the intent with setup, so the
     * screen sees its extras.
     */
    private static <T extends Activity> ActivityController<T> startedPayScreen(Class<T> type) throws Exception {
        Intent intent = null;
        long end = System.currentTimeMillis() + 15000;
        while (intent == null && System.currentTimeMillis() < end) {
            UnityHost.runFor(50);
            intent = nextStartedPayScreen();
        }
        assertNotNull("no screen started; engine got " + sent(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** WeChat answers a pay request by starting the app's wxapi pay entry from the pay screen. */
    private static void weChatAnswers(Activity payScreen) throws Exception {
        // Unlike the pay screen itself, this answer is started from the pay screen, so that
        // screen's own shadow is read, not the kept activity's.
        Intent answer = null;
        long end = System.currentTimeMillis() + 15000;
        while (answer == null && System.currentTimeMillis() < end) {
            UnityHost.runFor(50);
            answer = shadowOf(payScreen).getNextStartedActivity();
        }
        assertNotNull("WeChat was sent no pay request; engine got " + sent(), answer);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    /**
     * Does what the device does for the H5 pay screen: the WebView loads the page it was given and
     * follows its hand-off to the Alipay app; there the user pays at the web cashier (when pay is
     * set) or not, and comes back to the screen.
     */
    private static void payInTheH5Page(ActivityController<WebPayActivity> screen, boolean pay) throws Exception {
        WebView web = h5PayPage(screen);
        // Fetches the page over HTTP, sending the Referer header the WebView was given.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setRequestProperty("Referer", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        Matcher handOff = Pattern.compile("url=(alipays://[^\"]+)").matcher(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(handOff.find());
        // Offers the link to the screen's WebViewClient, which is expected to start the Alipay app
        // for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, handOff.group(1));
        ShadowActivity.IntentForResult toAlipay = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals("alipays", toAlipay.intent.getScheme());
        // Pausing the screen mimics the user leaving for the Alipay app.
        screen.pause();
        if (pay) {
            HttpURLConnection cashier = (HttpURLConnection) new URL(toAlipay.intent.getData().getQueryParameter("url")).openConnection();
            cashier.setRequestMethod("POST");
            assertEquals(200, cashier.getResponseCode());
        }
        // The screen gets RESULT_CANCELED whether or not the user paid, so the outcome rests on
        // the server check that runs on return.
        shadowOf(screen.get()).receiveResult(toAlipay.intent, Activity.RESULT_CANCELED, null);
        screen.resume();
        // Advances the main looper by 2 s so the check started on resume and its reply are
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for the H5 pay screen to load its pay page; returns the page's WebView. */
    private static WebView h5PayPage(ActivityController<WebPayActivity> screen) throws Exception {
        // Searches the screen's whole view tree on each 50 ms poll, up to 15 s, and returns the
        // first WebView found.
        List<View> views = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (views.isEmpty() && System.currentTimeMillis() < end) {
            UnityHost.runFor(50);
            collectWebViews(screen.get().getWindow().getDecorView(), views);
        }
        assertFalse("no pay page; engine got " + sent(), views.isEmpty());
        return (WebView) views.get(0);
    }

    private static void collectWebViews(View view, List<View> found) {
        // WebView extends ViewGroup, so the else-if keeps the search from descending into a
        // WebView's own children.
        if (view instanceof WebView) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectWebViews(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The entries of the payment list overlay, top to bottom, once it has loaded. The overlay is a
     * window of the activity the payment module keeps (see nextStartedPayScreen), so it is read from
     * the list itself.
     */
    private static List<View> paymentListItems() throws Exception {
        // Gives an empty list on timeout, so a caller's get(1) would then throw rather than click.
        List<View> items = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (items.isEmpty() && System.currentTimeMillis() < end) {
            UnityHost.runFor(50);
            if (PaymentListDialog.getInstance().isShowing()) {
                List<View> logos = new ArrayList<>();
                // Only views under the overlay's rootView that UnityHost.withId gathers for
                // R.id.iv_logo count; each logo's parent is the entry row that takes the click.
                UnityHost.withId(ReflectionHelpers.getField(PaymentListDialog.getInstance(), "rootView"), R.id.iv_logo, logos);
                for (View logo : logos) {
                    items.add((View) logo.getParent());
                }
            }
        }
        return items;
    }

    private static JSONObject orderOf(String cpOrderId) {
        // Searches by cp_order_id, since the server keys orders by its own game_order_id.
        for (JSONObject order : server.orders.values()) {
            if (cpOrderId.equals(order.optString("cp_order_id"))) {
                return order;
            }
        }
        // The failure lists the server's order ids, so a mistaken lookup is easy to trace.
        throw new AssertionError("no order for " + cpOrderId + " among " + server.orders.keySet());
    }

    /** The item of an engine list message (JSON texts in an array) with this sdkOrderID, or null. */
    private static JSONObject itemOf(String list, String orderId) throws Exception {
        // Each element is a JSON text that is parsed again, matching the way the engine messages
        // are built.
        JSONArray array = new JSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = new JSONObject(array.getString(i));
            if (orderId.equals(item.getString("sdkOrderID"))) {
                return item;
            }
        }
        return null;
    }

    /** Waits for a list message of the polling loop that lists this order; returns its item. */
    private static JSONObject awaitListing(String event, String orderId) throws Exception {
        // Each await removes one message, so a listing without the order is dropped and the next
        // one awaited; only await's own 15 s limit per message ends the wait.
        JSONObject item = null;
        while (item == null) {
            item = itemOf(await(event), orderId);
        }
        return item;
    }

    private static JSONObject errorOf(String paymentFailed) throws Exception {
        // Unwraps the MopubSDKError JSON text inside a paymentFailed message.
        return new JSONObject(new JSONObject(paymentFailed).getString("MopubSDKError"));
    }
}
