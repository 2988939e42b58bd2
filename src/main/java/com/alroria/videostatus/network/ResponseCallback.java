package com.alroria.videostatus.network;

import b.a.a.a.e_2;

public interface ResponseCallback {
    /**
     * response is the body as a UTF-8 string, which can be empty; it is empty when the request
     * failed.
     */
    void onSuccess(int statusCode, e_2[] headers, String response);
}
