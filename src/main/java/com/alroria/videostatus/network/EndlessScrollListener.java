/*
 * Asks for further pages as a linear list nears its end, like the listener package version, and
 * also reports the first visible position on every scroll. loading blocks a new request until the
 * count grows past previousTotal + 1; an empty view resets to page 1.
 */
package com.alroria.videostatus.network;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private boolean loading = true;
    private int previousTotal = 0;

    protected EndlessScrollListener(LinearLayoutManager layoutManager) {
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
            // With previousTotal 20, a count of 21 keeps loading set; 22 or more clears it and
            // becomes the new previousTotal.
            if (totalItemCount > previousTotal + 1) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 1)) {
            currentPage = currentPage + 1;
            loadNextPage(currentPage);
            loading = true;
        }

        // Runs on every scroll event, after any page request; the position is -1 when the layout
        // manager finds no visible item.
        onFirstVisibleChanged(firstVisibleItem);
    }

    public abstract void loadNextPage(int page);

    public abstract void onFirstVisibleChanged(int firstVisibleItem);

}
