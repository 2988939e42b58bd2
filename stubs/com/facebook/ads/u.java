// Stand-in for Audience Network's NativeBannerAd: never fills. Loading reports a no-fill error to
// the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class u implements b_2 {

    private r listener;

    public u(Context context, String placementId) {
    }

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
