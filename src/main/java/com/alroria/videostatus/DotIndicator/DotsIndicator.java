/*
 * Builds one oval dot view per page of a ViewPager and recolors them, the current page's dot in
 * the selected color and the rest grey. setViewPager must be called before any refresh, because
 * refreshDots reads the pager field. Page selection and adapter data changes both end in
 * refreshDots, which first matches the child count to the adapter's count and then repaints every
 * dot.
 */
package com.alroria.videostatus.DotIndicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of its ViewPager, the current page's dot marked. It follows page changes and
 * the adapter's data changes, since pages may arrive after it is attached.
 */
public class DotsIndicator extends LinearLayout {

    private static final int DOT_COLOR = Color.LTGRAY;
    private static final int SELECTED_DOT_COLOR = Color.rgb(233, 30, 99);

    /**
     * Null until setViewPager runs; refreshDots dereferences it, so no refresh can happen before
     * then.
     */
    private ViewPager viewPager;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        // The observer is registered only on the adapter present at this call; an adapter set
        // later is not observed, and its page count is picked up only on the next page selection.
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshDots();
                }
            });
        }
        refreshDots();
    }

    private void refreshDots() {
        // No adapter counts as zero pages, so every existing dot is removed.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // 8 dp in pixels: at density 2.0 a dot is 16 px wide, with 8 px margins on each side, so
        // neighbouring dots sit 16 px apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // Existing dots are reused; only the difference is added here or removed from the end
        // below, which keeps child index equal to page index.
        while (getChildCount() < count) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        // Every dot gets a new drawable on each refresh, so the previously selected dot is reset
        // along with the rest.
        for (int i = 0; i < count; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == viewPager.getCurrentItem() ? SELECTED_DOT_COLOR : DOT_COLOR);
            getChildAt(i).setBackground(shape);
        }
    }
}
