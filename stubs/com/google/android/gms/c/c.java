// Stand-in for Play services' OnCompleteListener.
package com.google.android.gms.c;

public interface c {

    void a(g task);
}
