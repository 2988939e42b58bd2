// Stand-in for Audience Network's AdSettings: test devices are not tracked, since ads never fill here.
package com.facebook.ads;

public class g {

    public static void a(String deviceIdHash) {
    }
}
