// Stand-in for the support library's ViewPager: a ViewGroup that shows its adapter's pages one
// at a time, each filling the pager. It keeps the current page and offscreenPageLimit pages on
// each side instantiated, switches on setCurrentItem and on a horizontal swipe (no animation),
// applies its PageTransformer, tells its OnPageChangeListeners and follows the adapter's
// notifyDataSetChanged. The current page is always drawn on top and gets touches first.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface PageTransformer {
        /** position: the page's offset from the centre in page widths (0 = shown, -1 = left). */
        void transformPage(View page, float position);
    }

    public interface OnPageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageScrollStateChanged(int state) {
        }
    }

    private static final class Page {
        final int position;
        final Object object;

        Page(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int touchSlop;
    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private PageTransformer transformer;
    private int[] drawOrder = new int[0];
    private float downX;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            for (Page page : pages) {
                adapter.destroyItem(this, page.position, page.object);
            }
            adapter.finishUpdate(this);
            pages.clear();
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        dragOffset = 0;
        if (item == current) {
            placePages();
            return;
        }
        current = item;
        populate();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
            l.onPageScrolled(item, 0f, 0);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    /** reverseDrawingOrder is kept for the signature; the shown page is always drawn last. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer pageTransformer) {
        transformer = pageTransformer;
        placePages();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        // Pages still in range are kept as they are. The support ViewPager asks getItemPosition
        // about each page and recreates those that report POSITION_NONE.
        for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
            Page page = it.next();
            if (page.position >= count) {
                adapter.destroyItem(this, page.position, page.object);
                it.remove();
            }
        }
        int old = current;
        current = Math.max(0, Math.min(current, count - 1));
        populate();
        if (current != old) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(current);
            }
        }
    }

    /** Instantiates the pages around the current one and lets the others go. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, current - offscreenLimit);
        int last = Math.min(adapter.getCount() - 1, current + offscreenLimit);
        for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
            Page page = it.next();
            if (page.position < first || page.position > last) {
                adapter.destroyItem(this, page.position, page.object);
                it.remove();
            }
        }
        for (int i = first; i <= last; i++) {
            if (pageAt(i) == null) {
                pages.add(new Page(i, adapter.instantiateItem(this, i)));
            }
        }
        // Unlike the support ViewPager, this stub calls no startUpdate before the batch and no
        // setPrimaryItem for the current page; finishUpdate is the only call around it.
        adapter.finishUpdate(this);
        placePages();
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    /** Puts each page beside the current one (shifted by any drag) and applies the transformer. */
    private void placePages() {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = adapter == null ? null : pageOf(child);
            int left = page == null ? 0 : (page.position - current) * w + Math.round(dragOffset);
            child.layout(left, 0, left + w, h);
            if (page != null && transformer != null && w > 0) {
                transformer.transformPage(child, (float) left / w);
            }
        }
        computeDrawOrder();
        invalidate();
    }

    private void computeDrawOrder() {
        int n = getChildCount();
        Integer[] index = new Integer[n];
        int[] distance = new int[n];
        for (int i = 0; i < n; i++) {
            index[i] = i;
            Page page = adapter == null ? null : pageOf(getChildAt(i));
            distance[i] = page == null ? Integer.MAX_VALUE : Math.abs(page.position - current);
        }
        Arrays.sort(index, (x, y) -> Integer.compare(distance[y], distance[x]));
        drawOrder = new int[n];
        for (int i = 0; i < n; i++) {
            drawOrder[i] = index[i];
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return drawOrder.length == childCount ? drawOrder[drawingPosition] : drawingPosition;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        computeDrawOrder();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        computeDrawOrder();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // A height that is not exact is fitted here to the tallest page, capped by an AT_MOST
        // limit. The support ViewPager takes getDefaultSize(0, spec), which fills an AT_MOST
        // height and gives 0 when the height is unspecified.
        if (heightMode != MeasureSpec.EXACTLY) {
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(exactWidth, getChildMeasureSpec(heightSpec, 0, child.getLayoutParams().height));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(tallest, height) : tallest;
        }
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(exactWidth, exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placePages();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the pager itself has the gesture, any horizontal move past the slop starts
                // a drag, even a mostly vertical one. The support ViewPager here also needs the
                // horizontal distance to exceed the vertical.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    drag(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag(dx);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }

    private void drag(float dx) {
        int w = Math.max(1, getWidth());
        if ((current == 0 && dx > 0) || (current == adapter.getCount() - 1 && dx < 0)) {
            dx = 0;
        }
        dragOffset = Math.max(-w, Math.min(w, dx));
        placePages();
        int position = dragOffset > 0 ? current - 1 : current;
        float offset = dragOffset > 0 ? 1f - dragOffset / w : -dragOffset / w;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offset, Math.round(offset * w));
        }
    }

    /** A swipe over a quarter of the width moves one page that way; a shorter one snaps back. */
    private void endDrag(float dx) {
        dragging = false;
        int target = current;
        // Only the distance counts here. The support ViewPager instead decides from the fling
        // velocity or, for a slow drag, from the fraction of the page moved.
        if (dx < -getWidth() / 4f) {
            target++;
        } else if (dx > getWidth() / 4f) {
            target--;
        }
        setCurrentItem(target);
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }
}
