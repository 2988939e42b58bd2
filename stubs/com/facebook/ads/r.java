// Stand-in for Audience Network's NativeAdListener.
package com.facebook.ads;

public interface r {

    void a(b_2 ad);

    void a(b_2 ad, d_2 error);

    void b(b_2 ad);

    void c(b_2 ad);

    void d(b_2 ad);
}
