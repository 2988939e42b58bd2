// Stand-in for the support library's FragmentPagerAdapter: each page is the fragment
// getItem(position) returns, added to the pager (which needs an id) through the given
// FragmentManager, and detached again when the pager lets the page go.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final android.app.FragmentManager fm;
    private android.app.FragmentTransaction pending;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm.fm;
    }

    /** The fragment for a page. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pending == null) {
            pending = fm.beginTransaction();
        }
        String tag = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            pending.attach(fragment);
        } else {
            fragment = getItem(position);
            pending.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pending == null) {
            pending = fm.beginTransaction();
        }
        pending.detach((android.app.Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }

    @Override
    protected void finishUpdate(ViewGroup container) {
        if (pending != null) {
            android.app.FragmentTransaction t = pending;
            pending = null;
            t.commitNowAllowingStateLoss();
        }
    }
}
