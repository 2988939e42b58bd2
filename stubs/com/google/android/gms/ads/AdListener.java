// Stand-in for AdMob's AdListener: every callback is a no-op to override. The five callbacks that
// the app only overrides to call super (a, b, d, e, f) keep their shrunk names, as nothing tells
// which of loaded, opened, clicked, impression and left-application each one is.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void onAdClosed() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
