// Stand-in for Audience Network's NativeAd: never fills. Loading reports a no-fill error to the
// listener set at that time, on the main thread; the ad texts stay null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class p implements b_2 {

    private r listener;

    public p(Context context, String placementId) {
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

    public void a(View container, MediaView mediaView, List<View> clickableViews) {
    }

    public String o() {
        return null;
    }

    public String p() {
        return null;
    }

    public String q() {
        return null;
    }
}
