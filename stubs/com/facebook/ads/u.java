// Stand-in for Audience Network's NativeBannerAd: never fills (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;

public class u extends NativeAdBase {

    public u(Context context, String placementId) {
    }
}
