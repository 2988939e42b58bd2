// Stand-in for the support library's PagerAdapter (shrunk name `p`): b = getCount,
// a(ViewGroup, int) = instantiateItem, a(ViewGroup, int, Object) = destroyItem,
// a(View, Object) = isViewFromObject, c = getPageTitle. Observers (the ViewPager, a tab bar
// or page indicator) hear notifyDataSetChanged through registerDataSetObserver.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class p {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int b();

    public abstract boolean a(View view, Object object);

    public Object a(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem not implemented");
    }

    public void a(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem not implemented");
    }

    public CharSequence c(int position) {
        return null;
    }

    /** Called by the pager after a batch of instantiate/destroy calls. */
    protected void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
