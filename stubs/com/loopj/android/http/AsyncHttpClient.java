// Stand-in for the async HTTP client's AsyncHttpClient: GET and form POST with HttpURLConnection on
// a background thread; the handler is called on the main thread. Headers are handed on as an
// empty array.
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;

public class AsyncHttpClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-client");
        thread.setDaemon(true);
        return thread;
    });
    private static final Header[] NO_HEADERS = new Header[0];

    private int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        send(url, null, handler);
    }

    /**
     * The context argument is ignored here, whereas the library keeps requests grouped by it so
     * that cancelRequests(context, ...) can stop them.
     */
    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        send(url, params != null ? params.encode() : "", handler);
    }

    /** Runs the request off the main thread and answers on it. */
    void send(String url, String form, AsyncHttpResponseHandler handler) {
        // The library answers on the looper of the thread that created the handler; this stub
        // always posts the callbacks to the main looper, whichever thread called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        EXECUTOR.execute(() -> mainHandler.post(exchange(url, form, handler)));
    }

    /** Performs the request (GET when form is null, else POST) and returns the calls to make. */
    Runnable exchange(String url, String form, AsyncHttpResponseHandler handler) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (form != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] body = new byte[0];
                if (stream != null) {
                    try (InputStream in = stream) {
                        body = in.readAllBytes();
                    }
                }
                byte[] responseBody = body;
                if (status >= 300) {
                    IOException error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                    return () -> {
                        handler.onFailure(status, NO_HEADERS, responseBody, error);
                        handler.onFinish();
                    };
                }
                return () -> {
                    handler.onSuccess(status, NO_HEADERS, responseBody);
                    handler.onFinish();
                };
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return () -> {
                handler.onFailure(0, NO_HEADERS, null, e);
                handler.onFinish();
            };
        }
    }
}
