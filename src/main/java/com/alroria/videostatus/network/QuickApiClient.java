package com.alroria.videostatus.network;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

/**
 * Same flow as ApiClient, but built on a different client class and passing 5000 rather than 50000
 * to client.setTimeout.
 */
public class QuickApiClient {

    private AsyncHttpClient client = new AsyncHttpClient();

    private static QuickApiClient instance;

    private QuickApiClient() {
    }

    public static QuickApiClient getInstance() {
        if (instance == null) {
            instance = new QuickApiClient();
        }
        return instance;
    }

    /**
     * A success forwards its body to callback. A failure (no connection, timeout or an error
     * status) forwards an empty body, which callers treat as nothing received.
     */
    public void get(String url, final ResponseCallback callback) {

        client.setTimeout(5000);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                try {
                    // Java always supports UTF-8, so the exception branch below is not reached in
                    // practice.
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
                callback.onSuccess(statusCode, headers, "");
            }

        });
    }
}
