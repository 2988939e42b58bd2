// Stand-in for GravitySnapHelper: snapping is not rebuilt, so attaching leaves the RecyclerView as
// it is.
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.RecyclerView;

public class GravitySnapHelper {

    public GravitySnapHelper(int gravity) {
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
    }
}
