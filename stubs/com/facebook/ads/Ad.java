// Stand-in for Audience Network's Ad (real-named spelling).
package com.facebook.ads;

public interface Ad {
}
