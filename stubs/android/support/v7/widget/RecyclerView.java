// Stand-in for the support library's RecyclerView: a ViewGroup that creates and binds a holder for
// every adapter position, places them in a column, row or grid (per its layout manager), attaches
// only the ones inside its viewport (in adapter order), scrolls by an offset and reports scrolls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter<?> adapter;
    private LayoutManager layout;
    private final RecycledViewPool pool = new RecycledViewPool();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }
    };
    private boolean dirty, needsMeasure;
    private int offset, content, crossMax, firstAttached = NO_POSITION, lastAttached = -2;
    private int firstReported = NO_POSITION, lastReported = -2;
    private int scrollState = SCROLL_STATE_IDLE;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        offset = 0;
        dataChanged();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) this.layout.recyclerView = null;
        this.layout = layout;
        if (layout != null) layout.recyclerView = this;
        offset = 0;
        dataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public RecycledViewPool getRecycledViewPool() {
        return pool;
    }

    /**
     * The flag is ignored here, so every adapter change still rebuilds the holders and requests a
     * layout.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * The animator is ignored and no change is ever animated, unlike the support library, which
     * installs a default item animator.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void scrollToPosition(int position) {
        scrollToShow(position, -1);
    }

    public void smoothScrollToPosition(int position) {
        smoothScroll(position, 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        settle();
        scrollMain(vertical() ? y : x);
    }

    /**
     * This scrolls to an absolute offset along the scroll axis here, while the support library's
     * RecyclerView ignores scrollTo and only logs a warning.
     */
    @Override
    public void scrollTo(int x, int y) {
        settle();
        scrollMain((vertical() ? y : x) - offset);
    }

    // ---- adapter contents ----

    private void dataChanged() {
        if (!dirty) {
            dirty = true;
            post(this::settle);
        }
        requestLayout();
    }

    void relayout() {
        needsMeasure = true;
        requestLayout();
    }

    /** Rebuilds the holder list after an adapter change: one bound holder per position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sync() {
        if (!dirty) return;
        dirty = false;
        needsMeasure = true;
        removeAllViewsInLayout();
        firstAttached = NO_POSITION;
        lastAttached = -2;
        for (ViewHolder h : holders) {
            h.position = NO_POSITION;
            pool.put(h);
        }
        holders.clear();
        if (adapter == null || layout == null) return;
        Adapter a = adapter;
        for (int i = 0, n = a.getItemCount(); i < n; i++) {
            int type = a.getItemViewType(i);
            ViewHolder h = pool.get(type);
            if (h == null) {
                h = a.onCreateViewHolder(this, type);
                h.type = type;
            }
            h.position = i;
            holders.add(h);
            // Unlike the support library, binding happens only here, for all positions at once, so
            // scrolling never rebinds and onBindViewHolder is not called when an item comes into
            // view.
            a.onBindViewHolder(h, i);
        }
    }

    /** Brings holders, sizes and attached children up to date at the current size. */
    private void settle() {
        sync();
        if (getWidth() == 0 && getHeight() == 0) return;
        if (needsMeasure) {
            measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        place(true);
    }

    // ---- measuring and placing ----

    private boolean vertical() {
        return layout == null || layout.vertical();
    }

    private int viewport() {
        return vertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private MarginLayoutParams params(View child) {
        LayoutParams p = child.getLayoutParams();
        if (!(p instanceof MarginLayoutParams)) {
            p = p == null ? generateDefaultLayoutParams() : generateLayoutParams(p);
            child.setLayoutParams(p);
        }
        return (MarginLayoutParams) p;
    }

    /** Measures every item and gives it a slot: h.main/h.size along the scroll axis, h.cross across. */
    private void measureItems(int widthSpec, int heightSpec) {
        needsMeasure = false;
        boolean v = vertical();
        int spans = layout == null ? 1 : Math.max(1, layout.spans());
        int crossSpec = v ? widthSpec : heightSpec, mainSpec = v ? heightSpec : widthSpec;
        int crossMode = MeasureSpec.getMode(crossSpec);
        int cellMode = spans > 1 && crossMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : crossMode;
        int cell = Math.max(0, MeasureSpec.getSize(crossSpec)
                - (v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom())) / spans;
        int mainAvail = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? -1
                : Math.max(0, MeasureSpec.getSize(mainSpec)
                - (v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight()));
        int line = 0, lineSize = 0, used = 0;
        crossMax = 0;
        for (ViewHolder h : holders) {
            int span = Math.max(1, Math.min(spans, layout.span(h.position)));
            if (used + span > spans) {
                line += lineSize;
                lineSize = 0;
                used = 0;
            }
            View c = h.itemView;
            MarginLayoutParams lp = params(c);
            int mainMargins = v ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int crossStart = v ? lp.leftMargin : lp.topMargin, crossEnd = v ? lp.rightMargin : lp.bottomMargin;
            int cross = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell * span, cellMode),
                    crossStart + crossEnd, v ? lp.width : lp.height);
            int dim = v ? lp.height : lp.width;
            int main = dim >= 0 ? MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY)
                    : dim == LayoutParams.MATCH_PARENT && mainAvail >= 0
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainMargins), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            c.measure(v ? cross : main, v ? main : cross);
            h.main = line;
            h.size = mainMargins + (v ? c.getMeasuredHeight() : c.getMeasuredWidth());
            h.cross = used * cell + crossStart;
            crossMax = Math.max(crossMax, h.cross + (v ? c.getMeasuredWidth() : c.getMeasuredHeight()) + crossEnd);
            lineSize = Math.max(lineSize, h.size);
            used += span;
        }
        content = line + lineSize;
    }

    /** Attaches exactly the items that overlap the viewport, in adapter order, and lays them out. */
    private void place(boolean reportChange) {
        boolean v = vertical();
        int vp = viewport();
        offset = Math.max(0, Math.min(offset, content - vp));
        int first = NO_POSITION, last = -2;
        for (ViewHolder h : holders) {
            if (h.main < offset + vp && h.main + h.size > offset) {
                if (first < 0) first = h.position;
                last = h.position;
            }
        }
        boolean changed = first != firstAttached || last != lastAttached;
        if (changed) {
            int keepFrom = Math.max(first, firstAttached), keepTo = Math.min(last, lastAttached);
            if (keepFrom > keepTo) {
                removeAllViewsInLayout();
                keepFrom = last + 1;
                keepTo = last;
            } else {
                removeViewsInLayout(keepTo - firstAttached + 1, lastAttached - keepTo);
                removeViewsInLayout(0, keepFrom - firstAttached);
            }
            for (int p = first; p < keepFrom; p++) {
                View c = holders.get(p).itemView;
                addViewInLayout(c, p - first, c.getLayoutParams(), true);
            }
            for (int p = keepTo + 1; p <= last; p++) {
                View c = holders.get(p).itemView;
                addViewInLayout(c, -1, c.getLayoutParams(), true);
            }
            firstAttached = first;
            lastAttached = last;
        }
        boolean stale = false;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            ViewHolder h = holders.get(first + i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            stale |= c.isLayoutRequested();
            int m = h.main - offset + (v ? lp.topMargin : lp.leftMargin);
            int x = getPaddingLeft() + (v ? h.cross : m), y = getPaddingTop() + (v ? m : h.cross);
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
        }
        if (stale && !isInLayout()) relayout();
        // Like the support library, a layout that changes the attached range, emptying the list
        // included, reports a (0, 0) scroll.
        boolean rangeChanged = first != firstReported || last != lastReported;
        firstReported = first;
        lastReported = last;
        if (rangeChanged && reportChange) dispatchScrolled(0, 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        sync();
        measureItems(widthSpec, heightSpec);
        boolean v = vertical();
        int padMain = v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int padCross = v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int main = resolveSize(content + padMain, v ? heightSpec : widthSpec);
        int cross = resolveSize(crossMax + padCross, v ? widthSpec : heightSpec);
        setMeasuredDimension(v ? cross : main, v ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        sync();
        if (needsMeasure) {
            measureItems(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        place(true);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- scrolling ----

    private void scrollMain(int delta) {
        int target = Math.max(0, Math.min(offset + delta, content - viewport()));
        int moved = target - offset;
        if (moved == 0) return;
        offset = target;
        place(false);
        boolean v = vertical();
        dispatchScrolled(v ? 0 : moved, v ? moved : 0);
    }

    /** Scrolls so the item lines up with the start (preference -1), the end (1) or just comes into view (0). */
    private void scrollToShow(int position, int preference) {
        settle();
        if (position < 0 || position >= holders.size()) return;
        ViewHolder h = holders.get(position);
        int vp = viewport(), start = h.main, end = h.main + h.size;
        int target = preference < 0 ? start : preference > 0 ? end - vp
                : start < offset ? start : end > offset + vp ? end - vp : offset;
        scrollMain(target - offset);
    }

    /**
     * Nothing is animated, so the jump happens within this one call and listeners see SETTLING
     * then IDLE back to back, with any onScrolled in between, while the support library spreads
     * the scroll over frames.
     */
    void smoothScroll(int position, int preference) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollToShow(position, preference);
        setScrollState(SCROLL_STATE_IDLE);
    }

    /** First or last attached position, optionally only among items wholly inside the viewport. */
    int find(boolean first, boolean completely) {
        int vp = viewport(), found = NO_POSITION;
        for (int i = firstAttached; i >= 0 && i <= lastAttached; i++) {
            ViewHolder h = holders.get(i);
            if (!completely || (h.main >= offset && h.main + h.size <= offset + vp)) {
                found = i;
                if (first) break;
            }
        }
        return found;
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, dx, dy);
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e, true);
        return true;
    }

    /** A drag along the scroll axis past the touch slop takes the gesture and scrolls the list. */
    private boolean track(MotionEvent e, boolean scroll) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(vertical() ? y - downY : x - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging && scroll) {
                    scrollBy(Math.round(lastX - x), Math.round(lastY - y));
                    lastX = x;
                    lastY = y;
                }
                break;
            // Lifting the finger stops the scroll at once with IDLE and there is no fling, unlike
            // the support library, which may keep SETTLING with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) setScrollState(SCROLL_STATE_IDLE);
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        /** Every kind of change re-binds and re-lays out the whole list. */
        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int start, int count) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only onChanged exists here, while the support library's observer also has the item range
     * callbacks.
     */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION, type, main, size, cross;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        /**
         * This gives the same value as getAdapterPosition here, while in the support library the
         * two can differ while adapter updates wait for the next layout.
         */
        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return type;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        boolean vertical() {
            return true;
        }

        int spans() {
            return 1;
        }

        int span(int position) {
            return 1;
        }

        public int getItemCount() {
            Adapter<?> a = recyclerView == null ? null : recyclerView.adapter;
            return a == null ? 0 : a.getItemCount();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public void startSmoothScroll(SmoothScroller scroller) {
            if (recyclerView != null) {
                recyclerView.smoothScroll(scroller.getTargetPosition(), scroller.snapPreference(vertical()));
            }
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = NO_POSITION;

        public void setTargetPosition(int position) {
            targetPosition = position;
        }

        public int getTargetPosition() {
            return targetPosition;
        }

        /** -1 start, 1 end, 0 anywhere in view. */
        int snapPreference(boolean vertical) {
            return 0;
        }
    }

    public abstract static class ItemAnimator {
    }

    public static class RecycledViewPool {
        private final Map<Integer, ArrayDeque<ViewHolder>> scrap = new HashMap<>();

        public void clear() {
            scrap.clear();
        }

        /**
         * No limit per view type applies here, while the support library keeps at most five
         * holders per type by default.
         */
        void put(ViewHolder holder) {
            scrap.computeIfAbsent(holder.type, t -> new ArrayDeque<>()).push(holder);
        }

        ViewHolder get(int type) {
            ArrayDeque<ViewHolder> q = scrap.get(type);
            return q == null ? null : q.poll();
        }
    }
}
