// Stand-in for ExoPlayer's CacheDataSourceFactory: construction only (playback is done by the
// framework VideoView, not through this factory).
package com.google.android.exoplayer2.i.a;

import com.google.android.exoplayer2.i.i;

public class e implements i.a_2 {

    public e(q cache, i.a_2 upstreamFactory, int flags) {
    }
}
