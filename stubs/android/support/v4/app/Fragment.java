// Stand-in for the support library's Fragment: hands on to android.app.Fragment under the
// names the app calls (l = getActivity, j = getContext, a(int) = getString,
// o = getChildFragmentManager, t = onResume).
package android.support.v4.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {

    public FragmentActivity l() {
        return (FragmentActivity) getActivity();
    }

    public Context j() {
        return getContext();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public FragmentManager o() {
        return new FragmentManager(getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        t();
    }

    /** Resume hook; subclasses override it and call super.t(). */
    public void t() {
    }
}
