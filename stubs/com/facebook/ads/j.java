// Stand-in for Audience Network's InterstitialAd: never fills. Loading reports a no-fill error to
// the listener on the main thread; loaded is always false and show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j implements b_2 {

    private m listener;

    public j(Context context, String placementId) {
    }

    public void a(m listener) {
        this.listener = listener;
    }

    /** Loads an ad (also read as "is loaded" by some callers): reports no fill, returns false. */
    public boolean a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this, d_2.NO_FILL);
            }
        });
        return false;
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }

    public boolean isAdLoaded() {
        return b();
    }

    public boolean show() {
        return c();
    }
}
