// Stand-in for AdMob's InterstitialAd: never fills. Loading reports "no fill" (error code 3) to the
// listener on the main thread; loaded is always false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {

    private static final int ERROR_CODE_NO_FILL = 3;

    private a_2 listener;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public boolean isLoaded() {
        return a();
    }

    public void show() {
        b();
    }
}
