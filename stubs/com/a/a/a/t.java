// Stand-in for the async HTTP client's SyncHttpClient: the same requests as a_2, made and answered
// on the caller's thread.
package com.a.a.a;

public class t extends a_2 {

    @Override
    void send(String url, String form, c_2 handler) {
        handler.c();
        exchange(url, form, handler).run();
    }
}
