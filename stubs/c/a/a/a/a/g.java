// Stand-in for the over-scroll decor helper (OverScrollDecoratorHelper, shrunk spelling):
// a(recyclerView, orientation) is setUpOverScroll; the bounce effect is not rebuilt, so it does nothing.
package c.a.a.a.a;

import android.support.v7.widget.RecyclerView;

public class g {

    public static void a(RecyclerView recyclerView, int orientation) {
    }
}
