// Stand-in for ExoPlayer's TransferListener (passed through only).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
