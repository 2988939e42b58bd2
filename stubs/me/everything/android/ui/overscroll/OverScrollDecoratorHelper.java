// Stand-in for the over-scroll decor library's OverScrollDecoratorHelper: the bounce effect is not
// rebuilt, so setting it up does nothing.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }
}
