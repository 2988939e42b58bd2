// Stand-in for GravitySnapHelper (shrunk spelling): snapping is not rebuilt, so attaching leaves the
// RecyclerView as it is.
package a.a.a.a;

import android.support.v7.widget.RecyclerView;

public class a_2 {

    public a_2(int gravity) {
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
    }
}
