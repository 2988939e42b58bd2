// Stand-in for ExoMedia's ScaleType.
package com.devbrackets.android.exomedia.core.video.a;

public enum b_2 { FIT_CENTER }
