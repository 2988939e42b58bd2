/*
 * Singleton that fetches a URL with loopj's SyncHttpClient and hands the body to a
 * ResponseCallback as a UTF-8 string. SyncHttpClient runs the request on the calling thread, so
 * get returns only after the callback has run.
 */
package com.alroria.videostatus.network;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;

public class ApiClient {

    private SyncHttpClient client = new SyncHttpClient();

    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * A success forwards its body to callback. A failure (no connection, timeout or an error
     * status) forwards an empty body, which callers treat as nothing received.
     */
    public void get(String url, final ResponseCallback callback) {

        // Set on every call, to 50000 milliseconds, before the request starts.
        client.setTimeout(50000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                try {
                    // If decoding throws UnsupportedEncodingException, the trace is printed and
                    // the callback is not called.
                    callback.onSuccess(statusCode, headers, new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(final int retryNo) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // statusCode and headers from the failure are still passed on with the empty body.
                callback.onSuccess(statusCode, headers, "");
            }

        });
    }
}
