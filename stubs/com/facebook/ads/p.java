// Stand-in for Audience Network's NativeAd: never fills (see NativeAdBase); the ad texts stay null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class p extends NativeAdBase {

    public p(Context context, String placementId) {
    }

    public void a(View container, MediaView mediaView, List<View> clickableViews) {
    }

    public String o() {
        return null;
    }

    public String p() {
        return null;
    }

    public String q() {
        return null;
    }
}
