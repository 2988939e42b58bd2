// Stand-in for Audience Network's AdChoicesView: an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class c_2 extends RelativeLayout {

    public c_2(Context context, p ad, boolean expandable) {
        super(context);
    }
}
