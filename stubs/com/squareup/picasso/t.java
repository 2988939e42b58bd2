// Stand-in for Picasso under its shrunk name: b() is get(), a(url) is load(url).
package com.squareup.picasso;

public class t {

    private static final t INSTANCE = new t();

    private t() {
    }

    public static t b() {
        return INSTANCE;
    }

    public RequestCreator a(String url) {
        return new RequestCreator(url);
    }
}
