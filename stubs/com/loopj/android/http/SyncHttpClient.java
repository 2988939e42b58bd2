// Stand-in for the async HTTP client's SyncHttpClient: the same requests as AsyncHttpClient, made and answered
// on the caller's thread.
package com.loopj.android.http;

public class SyncHttpClient extends AsyncHttpClient {

    @Override
    void send(String url, String form, AsyncHttpResponseHandler handler) {
        handler.onStart();
        exchange(url, form, handler).run();
    }
}
