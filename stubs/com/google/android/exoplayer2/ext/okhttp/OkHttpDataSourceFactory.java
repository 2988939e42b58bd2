// Stand-in for ExoPlayer's OkHttp extension OkHttpDataSourceFactory: construction only.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public class OkHttpDataSourceFactory implements DataSource.Factory {

    /**
     * All three arguments are ignored, while ExoPlayer's factory keeps them to build OkHttp data
     * sources.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
    }
}
