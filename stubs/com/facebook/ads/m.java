// Stand-in for Audience Network's InterstitialAdListener.
package com.facebook.ads;

public interface m {

    void a(b_2 ad);

    void a(b_2 ad, d_2 error);

    void b(b_2 ad);

    void c(b_2 ad);

    void d(b_2 ad);

    void e(b_2 ad);
}
