// Stand-in for the async HTTP client's AsyncHttpResponseHandler: onStart, then onSuccess (status < 300)
// or onFailure (a higher status or an exception), then onFinish. onRetry is never called (requests
// are not retried).
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

public abstract class AsyncHttpResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onRetry(int retryNo) {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
