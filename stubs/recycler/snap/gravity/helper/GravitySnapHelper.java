// Stand-in for a renamed copy of GravitySnapHelper: snapping is not rebuilt, so attaching leaves the
// RecyclerView as it is.
package recycler.snap.gravity.helper;

import android.support.v7.widget.RecyclerView;

public class GravitySnapHelper {

    public GravitySnapHelper(int gravity) {
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
    }
}
