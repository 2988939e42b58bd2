/*
 * Drives the search screen in Robolectric against the shared VideoServer and checks both what the
 * screen shows and which search requests reach the server, read back from the server's request
 * log. open() records how many searches were already logged before building the activity. seed()
 * uses that count to find the first request the new screen sends, so seed() only works right after
 * the open() it belongs to. type() sets the search text and waits for three things in turn: the
 * progress view, the request for exactly that text, and a result list or the no-result view.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alroria.videostatus.Activity.SearchActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.model.VideoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import videoserver.VideoServer;

/** The search screen, opened with the intent the main and features screens send (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The word a freshly opened screen searches for must be one of these, and all are lower case,
     * which the title check relies on.
     */
    private static final List<String> SEED_WORDS = List.of("love", "tum", "attitude", "happy", "dil", "tere", "pyar", "na");
    /**
     * Shared by every test in the class and started once in startServer(); its request log keeps
     * growing across tests, which is why searches are counted relative to searchesBefore.
     */
    private static VideoServer server;
    /**
     * Written by open() and read by seed(); a later open() moves it, so seed() then reports that
     * later screen's opening word.
     */
    private static int searchesBefore;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    private static Activity open() {
        AppTestSupport.waitForConfig();
        // Counted before the activity is built so that the request the screen sends while opening
        // falls after this index.
        searchesBefore = searches().size();
        return Robolectric.buildActivity(SearchActivity.class, new Intent(AppTestSupport.app(), SearchActivity.class)).setup().get();
    }

    private static RecyclerView list(Activity search) {
        return search.findViewById(R.id.search_recycler_view);
    }

    private static int rows(Activity search) {
        RecyclerView.Adapter<?> adapter = list(search).getAdapter();
        // Before the first answer arrives the list may have no adapter; that counts as zero rows
        // rather than throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The search requests sent so far, e.g. "search/tum" or "search/e?currentpage=2". */
    private static List<String> searches() {
        List<String> searches = new ArrayList<>();
        for (String r : server.requests()) {
            // Only search calls are kept; feed and config requests in the same log are skipped.
            if (r.contains("/api/search/")) {
                // Adding 5, the length of "/api/", keeps the text after it, e.g.
                // "…/api/search/tum" becomes "search/tum".
                searches.add(r.substring(r.indexOf("/api/") + 5));
            }
        }
        return searches;
    }

    private static String lastSearch() {
        List<String> searches = searches();
        // An empty string when nothing was sent lets the equals checks in the waits simply stay
        // false instead of failing on an index.
        return searches.isEmpty() ? "" : searches.get(searches.size() - 1);
    }

    /** Types the text and waits out the screen's debounce until the answer is listed. */
    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.edittext)).setText(text);
        // Waiting for the progress view first ties the next wait to the search this text starts,
        // not to a finished earlier search for the same text.
        AppTestSupport.waitFor("the progress view", () -> search.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
        AppTestSupport.waitFor("the search for " + text, () -> lastSearch().equals("search/" + text)
                && search.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // Either a non-empty list or the visible no-result view ends the wait, so a text with no
        // matches still returns.
        AppTestSupport.waitFor("the answer", () -> rows(search) > 0 || search.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
    }

    /** The word of the search that the screen last opened sent. */
    private static String seed() {
        AppTestSupport.waitFor("the opening search", () -> searches().size() > searchesBefore);
        // The entry at index searchesBefore is the opening search; substring(7) drops "search/" (7
        // characters), e.g. "search/love" gives "love".
        return searches().get(searchesBefore).substring(7);
    }

    @Test
    public void opensWithItsWordAndListsTheTitlesThatMatchTypedText() {
        Activity search = open();
        String seed = seed();
        assertTrue(seed, SEED_WORDS.contains(seed));
        AppTestSupport.waitFor("the opening results", () -> rows(search) > 0);
        for (String title : AppTestSupport.texts(list(search))) {
            // Titles are lower-cased with Locale.ROOT before matching, because the seed words are
            // lower case while titles may not be.
            assertTrue(title, title.toLowerCase(Locale.ROOT).contains(seed));
        }

        // A keystroke while the earlier timer's search waits replaces that search.
        ((EditText) search.findViewById(R.id.edittext)).setText("Love");
        // The progress view shows that the "Love" timer is running, and the count is taken at that
        // point, so the next typing happens while "Love" has not been sent yet.
        AppTestSupport.waitFor("the progress view", () -> search.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
        int before = searches().size();
        type(search, "Sad");
        // Exactly one request after that count, and it is for "Sad", shows the pending "Love"
        // search never went out.
        assertEquals(List.of("search/Sad"), searches().subList(before, searches().size()));
        List<String> titles = AppTestSupport.texts(list(search));
        // The server's two titles for "Sad", in the order it returns them; the no-result view must
        // stay hidden when there are rows.
        assertEquals(List.of("Lonely Night Sad Song", "Sad Rain Moment"), titles);
        assertEquals(View.GONE, search.findViewById(R.id.noresult).getVisibility());

        // A text nothing matches must leave an empty list and show the no-result view.
        type(search, "zzz");
        assertEquals(0, rows(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.noresult).getVisibility());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOfTheSameQuery() throws Exception {
        Activity search = open();
        type(search, "e");
        // The first page of "e" fills exactly 20 rows.
        assertEquals(20, rows(search));
        // A scroll far past any real height takes the list to its end, which is what asks for the
        // next page.
        list(search).scrollBy(0, 100000);
        // More than 30 rows means page 2 was added to the first 20 rather than replacing them, and
        // the request must carry currentpage=2 for the same text.
        AppTestSupport.waitFor("page 2", () -> lastSearch().equals("search/e?currentpage=2") && rows(search) > 30);
        for (String title : AppTestSupport.texts(list(search))) {
            assertTrue(title, title.toLowerCase(Locale.ROOT).contains("e"));
        }
        // Page 2 follows all of page 1, and the list stays where it was scrolled to.
        assertEquals(FeedsTest.titles("search/e", "search/e?currentpage=2").size(), rows(search));
        // A first visible position above 0 shows the list was not reset to the top when page 2
        // arrived.
        assertTrue(((LinearLayoutManager) list(search).getLayoutManager()).findFirstVisibleItemPosition() > 0);

        // A later visit opens with its own word, and its pages follow that word, not the text
        // typed here before (own-gaps E7).
        open();
        // open() moved searchesBefore, so this is the word the second screen searched for on
        // opening.
        String seed = seed();
        // That word must match the value stored under "a" in the "MyPref" preferences.
        assertEquals(seed, AppTestSupport.app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("a", ""));
    }

    @Test
    public void aTappedResultOpensThePlayerBackLeavesAndOfflineTheAlertLeadsToSettings() {
        Activity search = open();
        type(search, "Tum");
        // The second row's title is read before tapping, so the tap can be checked against the
        // right item.
        String second = AppTestSupport.texts(list(search)).get(1);
        list(search).getChildAt(1).findViewById(R.id.product_name).performClick();
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoLoadActivity.class.getName(), player.getComponent().getClassName());
        // The tapped VideoItem travels to the player as the serializable extra "array".
        assertEquals(second, ((VideoItem) player.getSerializableExtra("array")).getTitle());
        search.findViewById(R.id.back).performClick();
        assertTrue(search.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next screen to open sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = open();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The positive button must open the system settings screen and close the alert.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.pass(Duration.ZERO);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
        assertFalse(alert.isShowing());
    }
}
