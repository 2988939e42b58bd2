// Stand-in for Audience Network's AdError: code and message of a failed load.
package com.facebook.ads;

public class d_2 {

    static final d_2 NO_FILL = new d_2(1001, "No fill");

    private final int code;
    private final String message;

    d_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
