package com.alroria.videostatus.network;

import cz.msebera.android.httpclient.Header;

import com.a.a.a.t;

import java.io.UnsupportedEncodingException;

public class ApiClient {

    private t client = new t();

    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * Lazy creation without locking, so the first call must not race between threads.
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

        client.a(50000);
        client.a(url, new com.a.a.a.c_2() {
            @Override
            public void a(final int statusCode, final Header[] headers, final byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8. Java always supports UTF-8, so the catch
                    // branch is not reached in practice.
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
