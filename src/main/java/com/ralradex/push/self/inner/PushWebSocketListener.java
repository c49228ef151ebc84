package com.ralradex.push.self.inner;

/**
 * Listener of the self channel's keep-alive socket. Nothing opens that socket in this SDK (the
 * self provider only registers the vendor pass-through), so closing has nothing to release.
 */
public class PushWebSocketListener {

    private static final PushWebSocketListener instance = new PushWebSocketListener();

    private PushWebSocketListener() {
    }

    public static PushWebSocketListener getInstance() {
        return instance;
    }

    public void close() {
    }
}
