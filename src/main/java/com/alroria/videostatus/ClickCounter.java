package com.alroria.videostatus;

/**
 * Thumbnail tap counters shared by all screens, so that every n-th tap goes through the ad path.
 */
public class ClickCounter {

    public static int count = 0;
    public static int adCounter = 0;
}
