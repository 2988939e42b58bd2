// Stand-in for the support library's Fragment under its second (shrunk) name: routes
// onCreateView/onViewCreated to the a(..) overloads that its subclasses override.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class f extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container, state);
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        a(view, state);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return null;
    }

    /** onViewCreated. */
    public void a(View view, Bundle state) {
    }
}
