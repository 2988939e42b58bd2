// Stand-in for ExoPlayer's OkHttp extension OkHttpDataSourceFactory: construction only.
package com.google.android.exoplayer2.d.a;

import com.google.android.exoplayer2.i.ad;
import com.google.android.exoplayer2.i.i;

import okhttp3.v;

public class b_2 implements i.a_2 {

    public b_2(v client, String userAgent, ad listener) {
    }
}
