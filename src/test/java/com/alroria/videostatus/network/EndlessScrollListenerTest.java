/*
 * Runs EndlessScrollListener, and in the second test EndlessRecyclerOnScrollListener too, on a
 * real RecyclerView under Robolectric and records the page numbers their loadNextPage receives as
 * the list is scrolled, grown and emptied. Both tests drive one adapter whose row count is the
 * mutable itemCount field. A test sets that field, calls notifyDataSetChanged, then layOut, and
 * only then scrolls. Listeners are added before the first layOut, and the asserts compare the
 * recorded lists.
 */
package com.alroria.videostatus.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroria.videostatus.listener.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /**
     * getItemCount reads this on every call. JUnit makes a new test instance for each test method,
     * so each test starts at 20 rows whatever the other test left.
     */
    private int itemCount = 20;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 100 px row in the 1000 px list that layOut makes puts 10 rows on screen at
            // once, so 20 rows allow exactly 1000 px of scrolling.
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    };

    /** A list of the rows above, laid out one below the other. */
    private RecyclerView list() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(rows);
        return list;
    }

    /**
     * The list is in no window, so nothing measures or lays it out unless this does, here at 500
     * by 1000 px. The main looper is idled first so that anything posted to it runs before the
     * pass.
     */
    private void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
    }

    @Test
    public void asksForPageTwoAtTheEndThenWaitsUntilTheListHasGrown() {
        RecyclerView list = list();
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        List<Integer> pages = new ArrayList<>();
        List<Integer> firstVisible = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                pages.add(page);
            }

            @Override
            public void onFirstVisibleChanged(int firstVisibleItem) {
                firstVisible.add(firstVisibleItem);
            }
        });
        layOut(list);

        // 100 px moves row 0 fully off the top, so row 1 is the first visible row; rows 1 to 10
        // are on screen and rows 11 to 19 are still below.
        list.scrollBy(0, 100);
        assertEquals("far from the end", Arrays.asList(), pages);
        assertEquals(Integer.valueOf(1), firstVisible.get(firstVisible.size() - 1));

        // Offset 1000 is the bottom (2000 px of rows minus the 1000 px list), so rows 10 to 19
        // show.
        list.scrollBy(0, 900);
        assertEquals(Arrays.asList(2), pages);

        // One more row is not yet a new page: the count must grow by two or more.
        itemCount = 21;
        rows.notifyDataSetChanged();
        layOut(list);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(2), pages);

        // With 40 rows the offset goes from 1100 to 1200, which shows rows 12 to 21 and leaves 18
        // rows below. The later 3000 px scroll stops at the new bottom, offset 3000, where rows 30
        // to 39 show.
        itemCount = 40;
        rows.notifyDataSetChanged();
        layOut(list);
        list.scrollBy(0, 100);
        assertEquals("the new rows are still ahead", Arrays.asList(2), pages);
        list.scrollBy(0, 3000);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    @Test
    public void aListEmptiedAndRefilledAsksForPageTwoAgain() {
        RecyclerView list = list();
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        List<Integer> pages = new ArrayList<>();
        List<Integer> searchPages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                pages.add(page);
            }

            @Override
            public void onFirstVisibleChanged(int firstVisibleItem) {
            }
        });
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void loadNextPage(int page) {
                searchPages.add(page);
            }
        });
        layOut(list);
        list.scrollBy(0, 1000);

        // The asserts below expect each listener to ask for page 2 a second time after the list
        // has gone to 0 rows and back to 20 and has been scrolled 1000 px to its bottom again.
        itemCount = 0;
        rows.notifyDataSetChanged();
        layOut(list);
        itemCount = 20;
        rows.notifyDataSetChanged();
        layOut(list);
        list.scrollBy(0, 1000);
        assertEquals(Arrays.asList(2, 2), pages);
        assertEquals(Arrays.asList(2, 2), searchPages);
    }
}
