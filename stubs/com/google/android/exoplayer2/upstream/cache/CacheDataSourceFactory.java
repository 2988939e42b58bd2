// Stand-in for ExoPlayer's CacheDataSourceFactory: construction only (playback is done by the
// framework VideoView, not through this factory).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public class CacheDataSourceFactory implements DataSource.Factory {

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory, int flags) {
    }
}
