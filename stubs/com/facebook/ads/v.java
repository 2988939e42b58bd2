// Stand-in for Audience Network's NativeBannerAdView: renders an empty view (no ad ever fills).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class v {

    public enum a_2 { HEIGHT_100 }

    public static View a(Context context, u ad, a_2 type) {
        return new View(context);
    }
}
