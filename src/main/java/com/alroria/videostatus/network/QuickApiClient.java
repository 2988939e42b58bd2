package com.alroria.videostatus.network;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Same flow as ApiClient, but built on a different client class and passing 5000 rather than 50000
 * to client.a.
 */
public class QuickApiClient {

    private com.a.a.a.a_2 client = new com.a.a.a.a_2();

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

        client.a(5000);
        client.a(url, new com.a.a.a.c_2() {
            @Override
            public void a(final int statusCode, final Header[] headers, final byte[] responseBody) {
                try {
                    // Java always supports UTF-8, so the exception branch below is not reached in
                    // practice.
                    callback.onSuccess(statusCode, headers, new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void c() {

            }

            @Override
            public void a(final int statusCode) {

            }

            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onSuccess(statusCode, headers, "");
            }

        });
    }
}
