/*
 * Points the SDK's HTTP client at a local com.sun.net.httpserver server on a free loopback port,
 * started before and stopped after each test. Each test runs RequestParams.executeWithRetry with a
 * Recorder callback, waits on its latch, then checks which callbacks ran. An HTTP 500 must arrive
 * through onResponse with no retries, while a refused connection must retry and end in onFailure.
 */
package com.branelin.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.GetApi;
import com.branelin.sdk.network.api.TokenVerifyApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test after the latch wait.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/account/token/verify", exchange -> {
            seen.put("query", exchange.getRequestURI().getQuery());
            reply(exchange, 500, "server down");
        });
        server.start();
        // Set after start so getAddress reports the bound port; refusedConnectionRetriesThenFails
        // replaces it with a closed port.
        ApiHostManager.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // For an empty text the length 0 would switch the exchange to chunked encoding rather than
        // a fixed empty body.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void httpErrorReachesOnResponseOnce() throws Exception {
        Call<ApiResult> call = ApiHostManager.accountService().create(TokenVerifyApi.class).request(new HashMap<>(), "a b");
        Recorder recorder = new Recorder();
        RequestParams.getInstance().executeWithRetry(call, recorder, 3);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // The space in the token must arrive form-encoded as '+'; getQuery decodes percent escapes
        // but leaves '+' as it is.
        assertEquals("token=a+b", seen.get("query"));
        assertFalse(recorder.response.get().isSuccessful());
        assertEquals(500, recorder.response.get().code());
        assertEquals("server down", recorder.response.get().errorBody());
        // An HTTP error must reach onResponse with no onAttemptFailed call, even with a retry
        // count of 3.
        assertEquals(0, recorder.attempts.get());
    }

    @Test
    public void refusedConnectionRetriesThenFails() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so every
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiHostManager.setApiHost("http://127.0.0.1:" + closedPort);
        Recorder recorder = new Recorder();
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.configService().create(GetApi.class).request(new HashMap<>(), "{}"), recorder, 3);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertNull(recorder.response.get());
        assertTrue(recorder.failure.get() instanceof java.net.ConnectException);
        // With 3 passed, two onAttemptFailed calls must come before the single onFailure.
        assertEquals(2, recorder.attempts.get());
    }

    private static class Recorder implements RequestParams.RetryCallback<ApiResult> {
        /**
         * A count of one, so the first terminal callback releases the test's await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicReference<Response2<ApiResult>> response = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();

        @Override
        public void onResponse(Call<ApiResult> call, Response2<ApiResult> r) {
            response.set(r);
            done.countDown();
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            failure.set(t);
            done.countDown();
        }

        @Override
        public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryTimes) {
            attempts.incrementAndGet();
        }

        @Override
        public long nextDelay(int retryTimes) {
            // The same value for every retry, so the wait between attempts never grows.
            return 10;
        }
    }
}
