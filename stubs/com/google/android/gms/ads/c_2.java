// Stand-in for AdMob's AdRequest and its Builder (nested a_2); carries nothing.
package com.google.android.gms.ads;

public class c_2 {

    private c_2() {
    }

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
