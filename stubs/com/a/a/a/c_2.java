// Stand-in for the async HTTP client's AsyncHttpResponseHandler: c() on start, then one of the two
// a(..) results (success for status < 300, failure otherwise or on an exception), then d() on
// finish. a(int) is the retry callback (requests are not retried).
package com.a.a.a;

import cz.msebera.android.httpclient.Header;

public abstract class c_2 {

    public void c() {
    }

    public void d() {
    }

    public void a(int retryNo) {
    }

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
