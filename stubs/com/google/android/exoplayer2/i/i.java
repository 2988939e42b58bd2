// Stand-in for ExoPlayer's DataSource; only its nested Factory type (a_2) is used.
package com.google.android.exoplayer2.i;

public interface i {

    interface a_2 {
    }
}
