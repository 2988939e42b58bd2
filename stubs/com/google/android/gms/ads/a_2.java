// Stand-in for AdMob's AdListener: every callback is a no-op to override. a(int) is the failed-load
// callback, c() the closed one.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
