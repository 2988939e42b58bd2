/*
 * Asks for further pages as a linear list nears its end, calling loadNextPage with 2, 3 and so on.
 * The loading flag blocks another request until the item count passes previousTotal + 1, and a
 * scroll with no visible children resets everything to page 1.
 */
package com.alroria.videostatus.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int currentPage = 1;
    private boolean loading = true;
    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;

    protected EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
            currentPage = 1;
        }
        if (loading) {
            if (totalItemCount > previousTotal + 1) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // For example, 20 items, 5 visible and the first visible at 14 gives 15 <= 15, so page 2
        // is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 1)) {
            currentPage = currentPage + 1;
            loadNextPage(currentPage);
            loading = true;
        }
    }

    public abstract void loadNextPage(int page);
}
