/*
 * Tests the Home, Popular and Trending tabs of the main screen against the shared test server:
 * what each lists, likes, sort spinners, paging and taps on a video. mainScreen goes through the
 * splash screen's Video Status button and builds the started activity; tab finds a tab fragment
 * under container_frame, and loaded waits for its list. Expected content is read from the server
 * directly by serverPage and titles, and request counts come from the server's request log.
 * FeaturesTest reuses nextPage, titles and allTitles.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.Activity.VideoStatusActivity;
import com.alroria.videostatus.features.HomeFragment;
import com.alroria.videostatus.features.PopularFragment;
import com.alroria.videostatus.features.TrendingFragment;
import com.alroria.videostatus.model.VideoItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import videoserver.VideoServer;

/** The Home, Popular and Trending tabs of the main screen (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    static VideoServer server() {
        return AppTestSupport.server();
    }

    @Before
    public void freshCounters() {
        // The tap counter is a static of the app: each test starts as a fresh process would.
        LikeManager.tapCount = 0;
    }

    /** Splash, then its "video status" button, as a user opens the main screen. */
    static Activity openMainScreen() throws Exception {
        return mainScreen().get();
    }

    static ActivityController<VideoStatusActivity> mainScreen() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        AppTestSupport.waitForConfig();
        splash.findViewById(R.id.video_status).performClick();
        // The splash button starts the main screen only after 2 s; the intent is taken and the
        // queue cleared, so later checks see only what the main screen starts.
        AppTestSupport.pass(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).clearNextStartedActivities();
        return Robolectric.buildActivity(VideoStatusActivity.class, next).setup();
    }

    static android.app.Fragment tab(Activity main, Class<?> type) {
        // The tabs are child fragments of the fragment in container_frame; the first child of the
        // asked type is returned.
        android.app.Fragment tabs = main.getFragmentManager().findFragmentById(R.id.container_frame);
        for (android.app.Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(View screen) {
        return screen.findViewById(R.id.popular_recycler_view);
    }

    /** Waits until the list's first page has arrived and is laid out. */
    static RecyclerView loaded(View screen) {
        RecyclerView list = list(screen);
        // Laid-out rows alone are not enough: the loader view must be GONE too before the page
        // counts as in.
        AppTestSupport.waitFor("the list", () -> list.getChildCount() > 0
                && screen.findViewById(R.id.rel_screen_loder).getVisibility() == View.GONE);
        return list;
    }

    /** The rows the list shows at this scroll position: title, category, views, likes. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a title view are left out, so index 0 is the first video row in view.
            if (list.getChildAt(i).findViewById(R.id.txtVideoTitle) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every video title of the list, read row by row from top to bottom. */
    static Set<String> allTitles(RecyclerView list) {
        Set<String> titles = new LinkedHashSet<>();
        // Scrolls to every adapter position in turn and reads the rows then in view. The
        // LinkedHashSet keeps first-seen order and drops titles read again at overlapping
        // positions, so a title the server lists twice is kept once.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            for (View row : rows(list)) {
                titles.add(text(row, R.id.txtVideoTitle));
            }
        }
        return titles;
    }

    /** The server's own answer for a list path, e.g. "home?currentpage=2". */
    static List<JSONObject> serverPage(String path) throws Exception {
        try (InputStream in = new URL(server().base() + "/api/" + path).openStream()) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Data");
            List<JSONObject> videos = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                videos.add(data.getJSONObject(i));
            }
            return videos;
        }
    }

    /**
     * Picks an entry of a sort spinner; the spinner reports it on its next layout pass. (The
     * one-argument setSelection would also report it at once under Robolectric, unlike a device.)
     */
    static void pick(View screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position, false);
        // The 50 ms gives the layout pass that reports the selection.
        AppTestSupport.pass(Duration.ofMillis(50));
    }

    /** The titles of the server's answers for these list paths, in its order. */
    static List<String> titles(String... paths) throws Exception {
        List<String> titles = new ArrayList<>();
        for (String path : paths) {
            for (JSONObject video : serverPage(path)) {
                titles.add(video.getString("Title"));
            }
        }
        return titles;
    }

    /** Scrolls to the end of the list, which asks the server once for that full page and appends it. */
    static void nextPage(RecyclerView list, String path) {
        int rows = list.getAdapter().getItemCount();
        // Requests for this exact path are counted first, so the wait needs exactly one more.
        long asked = count(path);
        // 1 << 20 is 1048576 pixels, far past any list height, so this reaches the end.
        list.scrollBy(0, 1 << 20);
        AppTestSupport.waitFor(path, () -> count(path) == asked + 1);
        // The loading row alone adds one row; the page adds the rest.
        AppTestSupport.waitFor(path + " appended", () -> list.getAdapter().getItemCount() > rows + 1);
    }

    static long count(String path) {
        // Matches the whole request line, so "home" does not count "home?currentpage=2".
        return server().requests().stream().filter(r -> r.equals("GET /api/" + path)).count();
    }

    static boolean liked(View row) {
        ImageView like = row.findViewById(R.id.img_like);
        // A liked row shows the ic_popular drawable; any other resource counts as not liked.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.ic_popular;
    }

    @Test
    public void eachTabListsItsFeedAndMarksVideosLikedBefore() throws Exception {
        Activity main = openMainScreen();
        JSONObject first = serverPage("home").get(0);
        View home = tab(main, HomeFragment.class).getView();
        View row = rows(loaded(home)).get(0);
        assertEquals(first.getString("Title"), text(row, R.id.txtVideoTitle));
        assertEquals(first.getString("Category"), text(row, R.id.txtCatName));
        assertEquals(first.getString("likes"), text(row, R.id.txtlike));
        ImageView thumb = row.findViewById(R.id.imgThumbVideo);
        AppTestSupport.waitFor("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);
        assertTrue(server().requests().contains("GET /media/thumb/" + first.getString("ID") + ".webp"));
        // Popular: most viewed first (4779 views, shown short); Trending: most liked first.
        View popular = rows(loaded(tab(main, PopularFragment.class).getView())).get(0);
        assertEquals("Heartbeat Duet", text(popular, R.id.txtVideoTitle));
        assertEquals("4.7K", text(popular, R.id.txtview));
        assertEquals("Tears Of Goodbye", text(rows(loaded(tab(main, TrendingFragment.class).getView())).get(0), R.id.txtVideoTitle));

        // Liking the first Home video counts on the server and marks it on the next visit.
        String id = first.getString("ID");
        // The server's count before the tap, so the wait below checks a rise of exactly one.
        int likes = server().likes(id);
        assertFalse(liked(row));
        row.findViewById(R.id.img_like).performClick();
        AppTestSupport.waitFor("the like", () -> server().likes(id) == likes + 1);
        // Finishing and reopening makes the liked mark come from what was stored, not from the row
        // changed on screen.
        main.finish();

        List<View> again = rows(loaded(tab(openMainScreen(), HomeFragment.class).getView()));
        assertEquals(first.getString("Title"), text(again.get(0), R.id.txtVideoTitle));
        assertTrue(liked(again.get(0)));
        // Only the liked video is marked; the next row stays unliked.
        assertFalse(liked(again.get(1)));
        // A second tap takes the like back.
        again.get(0).findViewById(R.id.img_like).performClick();
        AppTestSupport.waitFor("the unlike", () -> server().likes(id) == likes);
        assertFalse(liked(again.get(0)));
    }

    @Test
    public void sortSpinnersReloadInTheirOrderAndAreRemembered() throws Exception {
        // Taken before opening, so the reload and the later reopen can be checked as exact
        // increments.
        long oldAsked = count("home/old");
        long newAsked = count("home/new");
        Activity main = openMainScreen();
        View home = tab(main, HomeFragment.class).getView();
        loaded(home);
        Spinner sort = home.findViewById(R.id.spinner);
        assertEquals("Random", sort.getSelectedItem());
        // Position 2 requests home/old, oldest first; position 1 shows the newest first.
        pick(home, 2);
        AppTestSupport.waitFor("oldest first", () -> count("home/old") == oldAsked + 1);
        AppTestSupport.waitFor("the reload", () -> "Sunrise Love Song".equals(text(rows(loaded(home)).get(0), R.id.txtVideoTitle)));
        pick(home, 1);
        AppTestSupport.waitFor("newest first", () -> "Sweet Love Melody".equals(text(rows(loaded(home)).get(0), R.id.txtVideoTitle)));

        View popular = tab(main, PopularFragment.class).getView();
        loaded(popular);
        pick(popular, 1);
        AppTestSupport.waitFor("least viewed", () -> "Tere Jaane Ke Baad".equals(text(rows(loaded(popular)).get(0), R.id.txtVideoTitle)));
        View trending = tab(main, TrendingFragment.class).getView();
        loaded(trending);
        pick(trending, 1);
        AppTestSupport.waitFor("least liked", () -> "Tere Jaisa Yaar".equals(text(rows(loaded(trending)).get(0), R.id.txtVideoTitle)));
        main.finish();

        // Coming back, each tab opens on the order picked last.
        Activity back = openMainScreen();
        assertEquals("Newest First", ((Spinner) tab(back, HomeFragment.class).getView().findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Min Views", ((Spinner) tab(back, PopularFragment.class).getView().findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Min Likes", ((Spinner) tab(back, TrendingFragment.class).getView().findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Sweet Love Melody", text(rows(loaded(tab(back, HomeFragment.class).getView())).get(0), R.id.txtVideoTitle));
        // Two more home/new requests: one for the pick, one when the reopened screen loads with
        // the remembered sort.
        assertEquals(newAsked + 2, count("home/new"));
    }

    @Test
    public void scrollingToTheEndAppendsEveryPageAndGoToTopReturns() throws Exception {
        Activity main = openMainScreen();
        for (Class<?> type : new Class<?>[] {HomeFragment.class, PopularFragment.class, TrendingFragment.class}) {
            View screen = tab(main, type).getView();
            RecyclerView list = loaded(screen);
            String feed = type == HomeFragment.class ? "home" : type == PopularFragment.class ? "popular" : "trending";
            View top = screen.findViewById(R.id.fabGoToToppopular);
            // Hidden while the list is still at the top.
            assertEquals(View.GONE, top.getVisibility());
            // 45 videos at 20 a page: the end of page 1 asks for page 2, the end of page 2 for page 3.
            nextPage(list, feed + "?currentpage=2");
            nextPage(list, feed + "?currentpage=3");
            assertEquals(View.VISIBLE, top.getVisibility());
            List<String> expected = titles(feed, feed + "?currentpage=2", feed + "?currentpage=3");
            // Scrolling past the end of page 3 asks for no page 4 within 500 ms, so paging stops
            // after the last page.
            list.scrollBy(0, 1 << 20);
            AppTestSupport.pass(Duration.ofMillis(500));
            assertEquals(0, count(feed + "?currentpage=4"));

            top.performClick();
            assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
            assertEquals(View.GONE, top.getVisibility());
            // All titles read row by row equal the three server pages joined in order.
            assertEquals(expected, new ArrayList<>(allTitles(list)));
        }
    }

    @Test
    public void aSortPickedAfterPagingPagesAgainToItsLastPage() throws Exception {
        View home = tab(openMainScreen(), HomeFragment.class).getView();
        RecyclerView list = loaded(home);
        nextPage(list, "home?currentpage=2");
        nextPage(list, "home?currentpage=3");
        long asked = count("home/old");
        // A sort picked after paging reloads from the new order's first page; nextPage then needs
        // its pages 2 and 3, so the page counter starts over.
        pick(home, 2);
        AppTestSupport.waitFor("oldest first", () -> count("home/old") == asked + 1 && loaded(home) != null);
        nextPage(list, "home/old?currentpage=2");
        nextPage(list, "home/old?currentpage=3");
        assertEquals(titles("home/old", "home/old?currentpage=2", "home/old?currentpage=3"), new ArrayList<>(allTitles(list)));
    }

    @Test
    public void tappingAVideoOpensThePlayerWithItAndEveryThirdTapWaitsBehindTheLoadingDialog() throws Exception {
        Activity main = openMainScreen();
        View home = tab(main, HomeFragment.class).getView();
        RecyclerView list = loaded(home);
        List<JSONObject> page = serverPage("home");
        // Row 9 comes after the first ad row, which still shows no ad: it is the ninth video.
        list.scrollToPosition(9);
        View row = rows(list).get(0);
        assertEquals(page.get(8).getString("Title"), text(row, R.id.txtVideoTitle));
        row.findViewById(R.id.imgThumbVideo).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RelatedVideoLoadActivity.class.getName(), open.getComponent().getClassName());
        // The player gets the tapped video as "array".
        assertEquals(page.get(8).getString("ID"), ((VideoItem) open.getSerializableExtra("array")).getId());
        // It also gets the whole first page of 20 videos as "modelarray".
        assertEquals(20, ((List<?>) open.getSerializableExtra("modelarray")).size());

        row.findViewById(R.id.imgThumbVideo).performClick();
        // The second tap starts the player at once.
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
        row.findViewById(R.id.imgThumbVideo).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AdLoadingDialog && loading.isShowing());
        // The third tap waits behind the dialog; after 2 s the dialog is gone and the same video
        // opens.
        assertNull(shadowOf(main).getNextStartedActivity());
        AppTestSupport.pass(Duration.ofMillis(2000));
        assertFalse(loading.isShowing());
        Intent late = shadowOf(main).getNextStartedActivity();
        assertEquals(page.get(8).getString("ID"), ((VideoItem) late.getSerializableExtra("array")).getId());

        // Built from the first intent, the player must show the tapped video's title.
        Activity player = Robolectric.buildActivity(RelatedVideoLoadActivity.class, open).setup().get();
        assertTrue(AppTestSupport.texts(player.getWindow().getDecorView()).contains(page.get(8).getString("Title")));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withAnEmptyAdIntervalATapStillOpensThePlayer() throws Exception {
        AppTestSupport.withEmptyAdInterval(() -> {
            Activity main = openMainScreen();
            // The intent is read with no time passed, so the player has to start at once.
            rows(loaded(tab(main, HomeFragment.class).getView())).get(0).findViewById(R.id.imgThumbVideo).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(serverPage("home").get(0).getString("ID"), ((VideoItem) open.getSerializableExtra("array")).getId());
        });
    }
}
