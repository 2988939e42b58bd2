// Stand-in for a renamed copy of the over-scroll decor helper: the bounce effect is not rebuilt, so
// setting it up does nothing.
package ui.overscroll.decor.effect.helper;

import android.support.v7.widget.RecyclerView;

public class OverScrollHelper {

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }
}
