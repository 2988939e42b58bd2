package com.alroria.videostatus.network;

import cz.msebera.android.httpclient.Header;

public interface ResponseCallback {
    /**
     * response is the body as a UTF-8 string, which can be empty; it is empty when the request
     * failed.
     */
    void onSuccess(int statusCode, Header[] headers, String response);
}
