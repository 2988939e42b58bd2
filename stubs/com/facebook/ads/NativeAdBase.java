// Stand-in for Audience Network's NativeAdBase, shared by NativeAd (p) and NativeBannerAd (u):
// never fills. Loading reports a no-fill error to the listener set at that time, on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NativeAdBase implements b_2 {

    private r listener;

    public void a(r listener) {
        this.listener = listener;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this, d_2.NO_FILL);
            }
        });
    }
}
