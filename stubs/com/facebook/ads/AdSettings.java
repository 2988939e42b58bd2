// Stand-in for Audience Network's AdSettings: test devices are not tracked, since ads never fill here.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
