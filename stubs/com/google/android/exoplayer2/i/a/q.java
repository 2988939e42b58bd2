// Stand-in for ExoPlayer's SimpleCache: construction only.
package com.google.android.exoplayer2.i.a;

import java.io.File;

public class q {

    public q(File cacheDir, p evictor) {
    }
}
