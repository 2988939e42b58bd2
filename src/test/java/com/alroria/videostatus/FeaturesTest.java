/*
 * Tests the features screen reached from the splash screen's Features Video button, and its two
 * see-more screens, against the shared test server. featuresScreen goes splash, config wait, a 2 s
 * pass, then builds the started activity and waits until all five rows and the slider hold items;
 * seeMore does the same for a see-more link. Expected content comes from the server's own JSON for
 * the same path, and requested reads the server's request log. Popup menus are driven through
 * their listener, and saved videos are read straight from the app database, which is reset before
 * every test.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alroria.videostatus.Activity.FeaturesVideoActivity;
import com.alroria.videostatus.Activity.FullSeeMoreActivity;
import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.Activity.SeeMoreActivity;
import com.alroria.videostatus.Activity.SplashActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.model.VideoItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowPopupMenu;

import videoserver.VideoServer;

/** The features screen (from the splash screen's "Features Video") and its see-more screens. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    /**
     * Set once in startServer; every helper that builds a URL or reads the request log uses it.
     */
    private static VideoServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    @Before
    public void freshDatabase() throws Exception {
        // Reset before each test so watchLater() sees only what that test saved; the exact
        // one-item list checks depend on it.
        AppTestSupport.freshDatabase();
    }

    private static Activity openFeatures() throws Exception {
        return featuresScreen().get();
    }

    private static ActivityController<FeaturesVideoActivity> featuresScreen() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        // The splash button is tapped only once the config has arrived.
        AppTestSupport.waitForConfig();
        splash.findViewById(R.id.features_video).performClick();
        // The splash button starts the next screen only after a 2 s step, so without this pass no
        // intent would be queued yet.
        AppTestSupport.pass(Duration.ofSeconds(2));
        // Robolectric does not run a started activity itself: the queued intent is built into a
        // controller, and setup() takes it through create, start and resume.
        ActivityController<FeaturesVideoActivity> screen = Robolectric.buildActivity(FeaturesVideoActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Activity features = screen.get();
        // Waits on every row and the slider that later tests read, so none reads a list before its
        // adapter is filled.
        AppTestSupport.waitFor("the rows", () -> count(features, R.id.recycler_sad) > 0 && count(features, R.id.recycler_love) > 0
                && count(features, R.id.recycler_full_screen) > 0 && count(features, R.id.recycler_popular) > 0
                && count(features, R.id.recycler_trending) > 0 && pager(features).getAdapter().getCount() > 0);
        return screen;
    }

    /** Taps "see more", which opens its screen behind the loading dialog. */
    private static Activity seeMore(Activity features, int link, Class<? extends Activity> screen, String path) {
        features.findViewById(link).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof AdLoadingDialog && loading.isShowing());
        // started passes 2 s, after which the dialog must be closed and the see-more screen
        // queued.
        Intent intent = started(features);
        assertFalse(loading.isShowing());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The see-more screen gets its feed as the "seemoreurl" extra, the full API URL of the
        // path.
        assertEquals(server.base() + "/api/" + path, intent.getStringExtra("seemoreurl"));
        Activity more = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.waitFor("the list", () -> count(more, R.id.popular_recycler_view) > 0);
        return more;
    }

    /** The screen the activity opened, after any 2 s ad step. */
    private static Intent started(Activity activity) {
        // The 2 s covers the ad step when there is one; a screen opened at once is simply already
        // queued.
        AppTestSupport.pass(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ViewPager pager(Activity features) {
        return features.findViewById(R.id.view_pager);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int count(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = list(activity, id).getAdapter();
        // A list not yet given an adapter counts as 0 instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The titles of the rows in view, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so this is the window in view, not the whole list;
            // rows with no title view are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.txtVideoTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Scrolls the list down until the row with the title is in view. */
    private static View row(RecyclerView list, String title) {
        // At most 40 steps, each a third of the list height, so a row cannot pass unseen between
        // two checks; a row never reached fails with the titles then in view.
        for (int step = 0; step < 40; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.txtVideoTitle);
                if (text != null && text.getText().toString().equals(title)) {
                    return list.getChildAt(i);
                }
            }
            list.scrollBy(0, list.getHeight() / 3);
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /** The titles the server lists at the path (first page). */
    private static List<String> server(String path) throws Exception {
        // Read straight from the server, not through the app, so the expected order is the
        // server's own; "Data" holds the page's videos.
        try (InputStream in = new URL(server.base() + "/api/" + path).openStream()) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Data");
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                titles.add(data.getJSONObject(i).getString("Title"));
            }
            return titles;
        }
    }

    private static boolean requested(String pathAndQuery) {
        // A suffix match: "popular?currentpage=2" is not met by the plain "popular" request.
        return server.requests().stream().anyMatch(r -> r.endsWith("/api/" + pathAndQuery));
    }

    private static PopupMenu menuOf(View row, int button) {
        row.findViewById(button).performClick();
        // The popup is the latest one Robolectric recorded; its first two items must be Watch
        // Later and Share in that order.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Watch Later", menu.getMenu().getItem(0).getTitle().toString());
        assertEquals("Share", menu.getMenu().getItem(1).getTitle().toString());
        return menu;
    }

    private static void pick(PopupMenu menu, int item) {
        // Calls the listener directly, because the popup has no laid-out items to tap; the same
        // menu can be used for several picks.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private static List<String> watchLater() {
        List<String> titles = new ArrayList<>();
        // Reads the database directly rather than through the Watch Later screen.
        for (VideoItem item : new VideoDatabase(AppTestSupport.app()).getFavorites()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static int markedDot(ViewGroup dots) {
        int marked = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) dots.getChildAt(i).getBackground();
            // A dot counts as marked when its colour is anything but light grey; a second marked
            // dot fails, and -1 means none is marked.
            if (dot.getColor().getDefaultColor() != android.graphics.Color.LTGRAY) {
                assertEquals("one marked dot", -1, marked);
                marked = i;
            }
        }
        return marked;
    }

    /** The page in view: the pager's transformer shows it and hides its neighbours. */
    private static View shownPage(ViewPager pager) {
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Each page must be fully shown (alpha 1) or fully hidden (alpha 0); an in-between
            // alpha or a second shown page fails.
            if (page.getAlpha() == 1f) {
                assertEquals("one page shown", null, shown);
                shown = page;
            } else {
                assertEquals(0f, page.getAlpha(), 0f);
            }
        }
        return shown;
    }

    @Test
    public void theSliderHoldsTheFeaturesMovesOnEveryFourSecondsAndOpensTheTappedOne() throws Exception {
        ActivityController<FeaturesVideoActivity> screen = featuresScreen();
        Activity features = screen.get();
        ViewPager pager = pager(features);
        ViewGroup dots = features.findViewById(R.id.dots_indicator);
        List<String> featured = server("features");
        // One page and one dot per featured video from the server, with the marked dot on the
        // current page.
        assertEquals(featured.size(), pager.getAdapter().getCount());
        assertEquals(featured.size(), dots.getChildCount());
        assertEquals(pager.getCurrentItem(), markedDot(dots));
        // More than one page child must exist, so shownPage really picks one out of several.
        assertTrue(pager.getChildCount() > 1);
        ImageView thumb = shownPage(pager).findViewById(R.id.img_thumb);
        AppTestSupport.waitFor("the thumbnail", () -> thumb.getDrawable() != null);

        int first = pager.getCurrentItem();
        // The first wait only lines up with a slide; the interval is then measured on the wall
        // clock between the next two, which must be over 3.5 s apart.
        AppTestSupport.waitFor("a slide", () -> pager.getCurrentItem() != first);
        long slid = System.currentTimeMillis();
        int page = pager.getCurrentItem();
        AppTestSupport.waitFor("the next slide", () -> pager.getCurrentItem() != page);
        assertTrue(System.currentTimeMillis() - slid > 3500);
        assertEquals(pager.getCurrentItem(), markedDot(dots));
        int shown = pager.getCurrentItem();
        shownPage(pager).findViewById(R.id.img_thumb).performClick();
        Intent player = shadowOf(features).getNextStartedActivity();
        assertEquals(RelatedVideoLoadActivity.class.getName(), player.getComponent().getClassName());
        // The tapped page's index maps to the same index of the server's features list, passed as
        // the "array" VideoItem.
        assertEquals(featured.get(shown), ((VideoItem) player.getSerializableExtra("array")).getTitle());

        // Once the screen is gone, its slider moves no more.
        screen.pause().stop().destroy();
        // After destroy and 100 ms, 4.5 s of wall-clock time is more than one slide's interval,
        // yet the page must not change.
        AppTestSupport.pass(Duration.ofMillis(100));
        int last = pager.getCurrentItem();
        long end = System.currentTimeMillis() + 4500;
        AppTestSupport.waitFor("a slide's time", () -> System.currentTimeMillis() > end);
        assertEquals(last, pager.getCurrentItem());
    }

    @Test
    public void eachRowShowsItsVideosAndATapOpensItsPlayer() throws Exception {
        Activity features = openFeatures();
        // Each entry is a list id, its API path and the player screen a tap must open.
        Object[][] rows = {
                {R.id.recycler_full_screen, "videos/fullscreen", FullVideoLoadActivity.class},
                {R.id.recycler_popular, "popular", RelatedVideoLoadActivity.class},
                {R.id.recycler_trending, "trending", RelatedVideoLoadActivity.class},
                {R.id.recycler_love, "videos/love", VideoLoadActivity.class},
                {R.id.recycler_sad, "videos/sad", VideoLoadActivity.class}};
        for (Object[] row : rows) {
            RecyclerView list = list(features, (Integer) row[0]);
            List<String> expected = server((String) row[1]);
            // The adapter holds exactly the server's page, while titles() reads only rows in view,
            // which must be its prefix.
            assertEquals(row[1].toString(), expected.size(), list.getAdapter().getItemCount());
            List<String> shown = titles(list);
            assertTrue(row[1] + " " + shown, shown.size() > 1);
            assertEquals(expected.subList(0, shown.size()), shown);

            // The second child is tapped, so a player opened on the first video would fail both
            // title checks.
            list.getChildAt(1).findViewById(R.id.imgThumbVideo).performClick();
            Intent player = started(features);
            assertEquals(((Class<?>) row[2]).getName(), player.getComponent().getClassName());
            assertEquals(expected.get(1), ((VideoItem) player.getSerializableExtra("array")).getTitle());
            // The title arrives both inside the VideoItem and as the "textname" extra.
            assertEquals(expected.get(1), player.getStringExtra("textname"));
        }
    }

    @Test
    public void onlyEveryThirdRowTapWaitsBehindTheLoadingDialogAndAScreenGoneMeanwhileOpensNothing() throws Exception {
        Activity features = openFeatures();
        RecyclerView love = list(features, R.id.recycler_love);
        // Reset so the three taps below start from a known count, as in a fresh process.
        ClickCounter.adCounter = 0;
        // Drains intents queued while the screen opened, so peekNextStartedActivity sees only the
        // taps' screens.
        while (shadowOf(features).getNextStartedActivity() != null) {
            // only the taps' screens are looked at
        }
        List<Boolean> behindDialog = new ArrayList<>();
        for (int tap = 0; tap < 3; tap++) {
            love.getChildAt(0).findViewById(R.id.imgThumbVideo).performClick();
            // A tap whose screen is not queued at once is one that waits behind the dialog;
            // started() then passes 2 s either way and must find the video player.
            behindDialog.add(shadowOf(features).peekNextStartedActivity() == null);
            assertEquals(VideoLoadActivity.class.getName(), started(features).getComponent().getClassName());
        }
        // Of three taps from a reset counter, only the third waits.
        assertEquals(List.of(false, false, true), behindDialog);

        // The third tap on a full-screen card waits behind the dialog; the screen is rotated meanwhile.
        LikeManager.adCounter = 0;
        // Three taps end on the one that waits, whose dialog must still be showing.
        for (int tap = 0; tap < 3; tap++) {
            list(features, R.id.recycler_full_screen).getChildAt(0).findViewById(R.id.imgThumbVideo).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drops what the first two taps queued, so the null below concerns only the waiting tap.
        shadowOf(features).clearNextStartedActivities();
        features.recreate();
        // After recreate, 2 s later nothing is queued: the delayed screen of the old instance does
        // not open.
        assertEquals(null, started(features));
    }

    @Test
    public void seeMoreListsTheRowPagesOnGoesToTopBackHomeAndOffersWatchLaterAndShare() throws Exception {
        Activity features = openFeatures();
        Activity more = seeMore(features, R.id.see_more_popular, SeeMoreActivity.class, "popular");
        RecyclerView list = list(more, R.id.popular_recycler_view);
        List<String> expected = server("popular");
        List<String> shown = titles(list);
        assertEquals(expected.subList(0, shown.size()), shown);

        // The second visible title is used, so the saved video is not merely the first row.
        String title = shown.get(1);
        PopupMenu menu = menuOf(row(list, title), R.id.rel_more);
        pick(menu, R.id.menu_item_watch_later);
        // Watch Later holds exactly this one video, which relies on the fresh database.
        assertEquals(List.of(title), watchLater());
        pick(menu, R.id.share);
        Intent share = shadowOf(more).getNextStartedActivity();
        // Share from the menu opens the video screen with a "share" extra, not a system chooser.
        assertEquals(VideoLoadActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(title, ((VideoItem) share.getSerializableExtra("array")).getTitle());
        assertEquals("Share", share.getStringExtra("share"));

        // Page 1's row count, so the wait below needs the adapter to grow past it.
        int firstPage = count(more, R.id.popular_recycler_view);
        list.scrollBy(0, 1000000);
        AppTestSupport.waitFor("page 2", () -> requested("popular?currentpage=2") && count(more, R.id.popular_recycler_view) > firstPage);
        // Each page follows every row of the one before: only the loading row is taken off again.
        FeedsTest.nextPage(list, "popular?currentpage=3");
        assertEquals(FeedsTest.titles("popular", "popular?currentpage=2", "popular?currentpage=3"),
                new ArrayList<>(FeedsTest.allTitles(list)));
        View top = more.findViewById(R.id.fabGoToToppopular);
        // Visible after paging down; a tap returns to position 0 and hides it.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());

        more.findViewById(R.id.home).performClick();
        // Home opens the splash screen; back finishes this screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void fullScreenSeeMoreIsATwoColumnGridThatPagesOnAndSavesTheVideoWhoseMenuWasUsed() throws Exception {
        Activity features = openFeatures();
        Activity more = seeMore(features, R.id.see_more_full, FullSeeMoreActivity.class, "videos/fullscreen");
        RecyclerView list = list(more, R.id.popular_recycler_view);
        List<String> expected = server("videos/fullscreen");
        // The same top and a growing left for the first two children mean two cells on one row, as
        // in a two-column grid.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        assertTrue(list.getChildAt(0).getLeft() < list.getChildAt(1).getLeft());
        assertEquals(expected.subList(0, 2), titles(list).subList(0, 2));

        // The ninth video comes after the first ad row (own-gaps E3).
        PopupMenu menu = menuOf(row(list, expected.get(8)), R.id.lin_more);
        pick(menu, R.id.menu_item_watch_later);
        // Only the video whose menu was used is saved.
        assertEquals(List.of(expected.get(8)), watchLater());
        pick(menu, R.id.share);
        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals(FullVideoLoadActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(expected.get(8), ((VideoItem) share.getSerializableExtra("array")).getTitle());

        list.scrollBy(0, 1000000);
        // Once page 2 is requested, the grid keeps being scrolled until its first title is in
        // view, as it may append rows in steps.
        AppTestSupport.waitFor("page 2", () -> requested("videos/fullscreen?currentpage=2"));
        List<String> page2 = server("videos/fullscreen?currentpage=2");
        AppTestSupport.waitFor("its video", () -> {
            list.scrollBy(0, 1000000);
            return titles(list).contains(page2.get(0));
        });
        View top = more.findViewById(R.id.fabGoToToppopular);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        // After go-to-top the first title in view is the server's first video again.
        assertEquals(expected.get(0), titles(list).get(0));
        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withAnEmptyAdIntervalAFullScreenSeeMoreTapStillOpensThePlayer() throws Exception {
        // LazyApplication ON defers creating the application until it is first used. The tap is
        // read back with no time passed, so the player has to start at once.
        AppTestSupport.withEmptyAdInterval(() -> {
            Activity more = seeMore(openFeatures(), R.id.see_more_full, FullSeeMoreActivity.class, "videos/fullscreen");
            list(more, R.id.popular_recycler_view).getChildAt(0).findViewById(R.id.imgThumbVideo).performClick();
            Intent player = shadowOf(more).getNextStartedActivity();
            assertEquals(server("videos/fullscreen").get(0), ((VideoItem) player.getSerializableExtra("array")).getTitle());
        });
    }
}
