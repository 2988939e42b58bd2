// Stand-in for ExoPlayer's LeastRecentlyUsedCacheEvictor: construction only.
package com.google.android.exoplayer2.i.a;

public class p {

    public p(long maxBytes) {
    }
}
