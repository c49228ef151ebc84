/*
 * Holds one fully built request: method, URL, headers, body and target type. execute sends it over
 * HttpURLConnection and wraps the status, converted body or error text in a Response2. enqueue
 * runs execute on a new thread and passes the outcome to a ResultCallback. clone copies the same
 * fields into a new Call.
 */
package com.branelin.sdk.network.http;

import com.branelin.sdk.net.http.converter.json.JsonConverterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request built by ApiClient. execute runs it on the calling thread; a call runs once, so
 * a retry runs a clone.
 */
public class Call<T> implements Cloneable {

    /**
     * All fields are final, so a Call's request cannot change after it is built.
     */
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;
    private final Type responseType;
    private final JsonConverterFactory converter;

    public Call(String method, String url, Map<String, String> headers, String body, Type responseType, JsonConverterFactory converter) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.responseType = responseType;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public Response2<T> execute() throws IOException {
        // A new connection is opened on each execute. The connection is opened outside the try, so
        // if that open fails, disconnect is not reached.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts are in milliseconds: 10 s to connect, 15 s to read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Entries with a null key or value are skipped rather than sent.
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                // A body is only written when one is present, and it is always sent as UTF-8 JSON.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // The request is actually sent here. A non-2xx status does not throw; it comes back as
            // an unsuccessful Response2.
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // The error stream can be null, and read turns null into "".
            String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
            // Only 2xx text goes through the converter. Error text is kept raw in errorBody.
            T converted = ok ? (T) converter.convert(responseType, text) : null;
            return new Response2<>(code, connection.getResponseMessage(), converted, ok ? null : text);
        } finally {
            // The connection is disconnected only after the reply stream has been read completely.
            connection.disconnect();
        }
    }

    /**
     * Runs the call on a new thread; the callback is called on that thread.
     */
    public void enqueue(final ResultCallback<T> callback) {
        // Each enqueue starts its own thread. Any Throwable from execute, including one thrown by
        // the converter, goes to onFailure, but exceptions thrown by onResponse are not caught.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response2<T> response;
                try {
                    response = execute();
                } catch (Throwable t) {
                    callback.onFailure(Call.this, t);
                    return;
                }
                callback.onResponse(Call.this, response);
            }
        }).start();
    }

    /**
     * The whole stream is read in 4096-byte chunks, decoded as UTF-8 and then closed.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public Call<T> clone() {
        // The clone shares the same headers map instance; the map is not copied.
        return new Call<>(method, url, headers, body, responseType, converter);
    }
}
