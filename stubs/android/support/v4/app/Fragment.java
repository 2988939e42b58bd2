// Stand-in for the support library's Fragment: android.app.Fragment, whose own getActivity,
// getContext, getString and onResume the app calls, plus o, the support child fragment manager
// (getChildFragmentManager under its shrunk name, as the framework's own is final).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    public FragmentManager o() {
        return new FragmentManager(getChildFragmentManager());
    }
}
