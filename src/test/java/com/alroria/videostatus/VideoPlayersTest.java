/*
 * Drives the app's three video players through the rows that open them, against one shared test
 * server, and checks what each screen shows and what the server records. The helpers chain
 * together: fromSplash launches the splash screen, waits for the config and clicks a button;
 * tapRow clicks a row thumbnail and returns the next started intent; open and start build that
 * intent's activity by its class name. Server counters such as views, likes and the request log
 * live for the whole class, while the database is fresh per test. So each check reads a counter
 * before acting and compares the delta afterwards.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.Activity.SeeMoreActivity;
import com.alroria.videostatus.Activity.SplashActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.model.VideoItem;
import com.alroria.videostatus.storage.ContentStore;
import com.alroria.videostatus.storage.HomeContent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import videoserver.VideoServer;

/** Issue 9: the three players, opened through the rows that open them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    /**
     * These are the only category slugs a related-list request may end with. The related-player
     * test matches each such request's suffix against this list.
     */
    static final List<String> SLUGS = Arrays.asList("love", "sad", "attitude", "happy", "friendship");
    /**
     * Shared by every test in the class and read by the static helpers. WatchListsTest calls
     * startServer so these helpers also work there.
     */
    static VideoServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /** The app opens its database once per process; each test here is a fresh install. */
    @Before
    public void freshDatabase() throws Exception {
        AppTestSupport.freshDatabase();
    }

    /** The next screen the activity starts (permission requests skipped), after any ad delay. */
    static Intent nextIntent(Activity from) {
        // A one-element array lets the polling lambda hand the found intent back to this method.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor("a screen started from " + from, () -> {
            // Each poll advances 100 ms, so a start delayed behind an ad can fire.
            // getNextStartedActivity removes the intent it returns. An intent without a component
            // counts as not yet found, and polling goes on past it.
            AppTestSupport.pass(Duration.ofMillis(100));
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The activity class is resolved from the component's class name, so the intent must name
        // a component. setup() takes the activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Unchecked cast: the caller's target type must match the activity actually built, or the
        // caller's assignment throws ClassCastException.
        return (T) start(intent).get();
    }

    /** Launcher, then one of its two buttons; the screen behind it. */
    static Activity fromSplash(int button) throws Exception {
        Activity splash = AppTestSupport.launch().get();
        // The button is clicked only after waitForConfig returns.
        AppTestSupport.waitForConfig();
        splash.findViewById(button).performClick();
        return open(nextIntent(splash));
    }

    static RecyclerView loaded(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        // Waits until at least one row view is attached. The resource entry name only labels the
        // wait.
        AppTestSupport.waitFor("rows of " + screen.getResources().getResourceEntryName(list), () -> rows.getChildCount() > 0);
        return rows;
    }

    /** Taps the thumbnail of a row; the intent the app sends for it. */
    static Intent tapRow(Activity screen, int list, int row) {
        // getChildAt(row) indexes the attached child views, not adapter positions, so row must be
        // among the rows currently laid out.
        loaded(screen, list).getChildAt(row).findViewById(R.id.imgThumbVideo).performClick();
        return nextIntent(screen);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ShadowVideoView video(Activity player) {
        // The video_view id is a container whose first child is the VideoView. Its shadow exposes
        // the URI, the listeners and the playback state.
        return shadowOf((android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0));
    }

    static void waitForThumbnail(View root, String id) {
        ImageView thumb = root.findViewById(R.id.imgThumbVideo);
        // A loaded thumbnail is a BitmapDrawable 160 pixels wide. After that, the server log must
        // show the webp request for this id.
        AppTestSupport.waitFor("thumbnail " + id, () -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160);
        assertTrue(server.requests().contains("GET /media/thumb/" + id + ".webp"));
    }

    /**
     * Shows the video, counts one view, lists it as watched, plays it (the saved file when asked to
     * leave one where downloads go), and recovers from end and error.
     */
    private static void assertShowsCountsAndPlays(Intent intent, boolean saved) throws Exception {
        // The item comes from the "array" extra. Its local copy is expected at "Video
        // Status/<id>.mp4" under external storage.
        VideoItem item = (VideoItem) intent.getSerializableExtra("array");
        File file = new File(Environment.getExternalStorageDirectory(), "Video Status/" + item.getId() + ".mp4");
        // When saved is true, an empty file is created before the player opens, so play must pick
        // this path over the stream.
        if (saved) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // The view count is read before the player opens, so exactly one increment can be awaited
        // below.
        int views = server.views(item.getId());
        Activity player = open(intent);
        View root = player.getWindow().getDecorView();
        assertEquals(item.getTitle(), text(root, R.id.txtVideoTitle));
        assertEquals(item.getCategory(), text(root, R.id.txtCatName));
        // The shown view count is the item's view string parsed as a long and passed through
        // VideoLoadActivity.formatCount. The like field shows the item's status string.
        assertEquals(VideoLoadActivity.formatCount(Long.parseLong(item.getView())), text(root, R.id.txtview));
        assertEquals(item.getStatus(), text(root, R.id.txtlike));
        waitForThumbnail(root, item.getId());
        // Waits for exactly one more view than before opening, not just any change.
        AppTestSupport.waitFor("the view count", () -> server.views(item.getId()) == views + 1);
        // Index 0 of the watched list must be this video.
        assertEquals(item.getId(), new VideoDatabase(player).getWatched().get(0).getId());

        View thumb = player.findViewById(R.id.imgThumbVideo);
        View play = player.findViewById(R.id.imgPlayIco);
        View videoView = player.findViewById(R.id.video_view);
        ShadowVideoView video = video(player);
        play.performClick();
        // With a saved file the URI is the file path; otherwise it is the server base plus
        // "/media/video/<id>.mp4". For id "abc" that gives base + "/media/video/abc.mp4".
        assertEquals(saved ? file.getPath() : server.base() + "/media/video/" + item.getId() + ".mp4", video.getVideoURIString());
        assertEquals(View.GONE, thumb.getVisibility());
        assertEquals(View.VISIBLE, videoView.getVisibility());
        // Calling the prepared listener by hand stands for the media becoming ready. The player
        // must then start.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // On completion, the thumbnail and play icon return and the video view turns INVISIBLE,
        // not GONE.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                Arrays.asList(thumb.getVisibility(), play.getVisibility(), videoView.getVisibility()));

        // A second play is then prepared and fails with what=1, extra=0. The video must end
        // paused, with the same layout as after completion.
        play.performClick();
        video.getOnPreparedListener().onPrepared(null);
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                Arrays.asList(thumb.getVisibility(), play.getVisibility(), videoView.getVisibility()));
    }

    @Test
    public void eachPlayerShowsCountsAndPlaysItsVideo() throws Exception {
        // The related player is checked twice with the same intent, first streaming and then with
        // a saved file. The view delta is re-read each time, so the second call only needs one
        // more view.
        Activity status = fromSplash(R.id.video_status);
        Intent related = tapRow(status, R.id.popular_recycler_view, 0);
        assertEquals(RelatedVideoLoadActivity.class.getName(), related.getComponent().getClassName());
        assertShowsCountsAndPlays(related, false);
        assertShowsCountsAndPlays(related, true);

        Activity features = fromSplash(R.id.features_video);
        Intent full = tapRow(features, R.id.recycler_full_screen, 0);
        assertEquals(FullVideoLoadActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen and plain players are checked only with a saved file.
        assertShowsCountsAndPlays(full, true);
        Intent plain = tapRow(features, R.id.recycler_love, 0);
        assertEquals(VideoLoadActivity.class.getName(), plain.getComponent().getClassName());
        assertShowsCountsAndPlays(plain, true);
    }

    static boolean liked(Activity screen, String id) {
        // Liked videos are stored under "favriteArray", and null means nothing is stored. A video
        // counts as liked only if its id matches and it is marked selected.
        HomeContent liked = ContentStore.loadContent(screen, "favriteArray");
        return liked != null && liked.getVideos().stream().anyMatch(item -> item.getId().equals(id) && item.isSelected());
    }

    static int likeIcon(View row) {
        // Returns the resource id the like icon was created from. ic_popular means liked and
        // ic_img_like means not liked.
        return shadowOf(((ImageView) row.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
    }

    /** A like tap posts likes=1 (an unlike tap unlikes=1), moves the count, icon and liked list, and confirms. */
    private static void tapLike(Activity player, boolean like) {
        VideoItem item = (VideoItem) player.getIntent().getSerializableExtra("array");
        View root = player.getWindow().getDecorView();
        int likes = server.likes(item.getId());
        // The shown count is parsed before the tap. For example, "4" with a like must become "5",
        // and with an unlike must become "3".
        int shown = Integer.parseInt(text(root, R.id.txtlike));
        int step = like ? 1 : -1;
        player.findViewById(R.id.imgFavrite).performClick();
        // Waits for both the server count to move by one step and the confirmation text to appear
        // in the window.
        AppTestSupport.waitFor("the like", () -> server.likes(item.getId()) == likes + step
                && AppTestSupport.texts(root).contains(like ? "Video Liked Successfully" : "Video UnLiked Successfully"));
        assertEquals(String.valueOf(shown + step), text(root, R.id.txtlike));
        assertEquals(like ? R.mipmap.ic_popular : R.mipmap.ic_img_like, likeIcon(root));
        assertEquals(like, liked(player, item.getId()));
    }

    @Test
    public void likeTogglesOnTheServerInTheLikedListAndInTheFeed() throws Exception {
        // After each like and each unlike, a new Video Status screen is opened. Its first feed row
        // must show the matching icon, so the feed follows the change.
        Activity player = open(tapRow(fromSplash(R.id.video_status), R.id.popular_recycler_view, 0));
        for (boolean like : new boolean[] {true, false}) {
            tapLike(player, like);
            View row = loaded(fromSplash(R.id.video_status), R.id.popular_recycler_view).getChildAt(0);
            assertEquals(like ? R.mipmap.ic_popular : R.mipmap.ic_img_like, likeIcon(row));
        }
        Activity features = fromSplash(R.id.features_video);
        for (int row : new int[] {R.id.recycler_love, R.id.recycler_full_screen}) {
            // Uses the second row of each list, liked and then unliked in its player.
            player = open(tapRow(features, row, 1));
            tapLike(player, true);
            tapLike(player, false);
        }
    }

    /** The sad see-more list (one page), with its first row liked there and unliked in its player. */
    @Test
    public void aSeeMoreRowLikedThereAndUnlikedInItsPlayerShowsUnlikedOnReturn() throws Exception {
        Activity features = fromSplash(R.id.features_video);
        features.findViewById(R.id.see_more_sad).performClick();
        // The controller is kept so this see-more screen can be paused and resumed after the
        // player is used.
        ActivityController<? extends Activity> more = start(nextIntent(features));
        // The player intent is taken before the like tap, so the player opens with the item as it
        // was when tapped.
        Intent intent = tapRow(more.get(), R.id.popular_recycler_view, 0);
        String id = ((VideoItem) intent.getSerializableExtra("array")).getId();
        int likes = server.likes(id);
        RecyclerView list = loaded(more.get(), R.id.popular_recycler_view);
        // This like comes from the see-more row's own icon. The unlike below comes from the
        // player.
        list.getChildAt(0).findViewById(R.id.img_like).performClick();
        AppTestSupport.waitFor("the like", () -> server.likes(id) == likes + 1);
        tapLike(open(intent), false);
        // Pausing and resuming stands for coming back to the list; 100 ms then pass before rows
        // are read.
        more.pause().resume();
        AppTestSupport.pass(Duration.ofMillis(100));
        // Scrolls to each adapter position in turn and checks every attached row, so rows that
        // were off screen are also checked.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            for (View row : FeedsTest.rows(list)) {
                assertEquals(R.mipmap.ic_img_like, likeIcon(row));
            }
        }
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only while it is showing, otherwise null. A dismissed dialog
        // is never counted.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The row menu's Watch Later saves the row's video; its Share reopens the player to share it. */
    static void assertRowMenu(Activity player, Class<?> type) throws Exception {
        // The row is taken from the related list, which must be loaded. Its menu is used twice,
        // for Watch Later and then for Share.
        View row = loaded(player, R.id.recyclerViewRelated).getChildAt(0);
        String title = text(row, R.id.txtVideoTitle);
        row.findViewById(R.id.lin_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_watch_later, 0);
        // The saved video must be first in the favorites table and must be confirmed with "Added
        // to Watch Later".
        assertEquals(title, new VideoDatabase(player).getFavorites().get(0).getTitle());
        assertTrue(AppTestSupport.texts(player.getWindow().getDecorView()).contains("Added to Watch Later"));
        row.findViewById(R.id.lin_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = nextIntent(player);
        assertEquals(type.getName(), share.getComponent().getClassName());
        assertEquals("Share", share.getStringExtra("share"));
        assertEquals(title, ((VideoItem) share.getSerializableExtra("array")).getTitle());
        // Share starts a new player instance and finishes this one.
        assertTrue(player.isFinishing());
    }

    @Test
    public void relatedPlayerLoadsItsCategoryOpensRelatedVideosAndSeesMore() throws Exception {
        Activity status = fromSplash(R.id.video_status);
        Intent intent = tapRow(status, R.id.popular_recycler_view, 0);
        String tag = ((VideoItem) intent.getSerializableExtra("array")).getTag();
        String category = ((VideoItem) intent.getSerializableExtra("array")).getCategory();
        // Counts the ad dialogs that appear across three hops from related row to related row.
        int dialogs = 0;
        for (int hop = 0; hop < 3; hop++) {
            Activity player = open(intent);
            RecyclerView related = loaded(player, R.id.recyclerViewRelated);
            for (int i = 0; i < related.getChildCount(); i++) {
                assertEquals(category, text(related.getChildAt(i), R.id.txtCatNamerel));
            }
            String title = text(related.getChildAt(0), R.id.txtVideoTitle);
            Dialog before = shownDialog();
            related.getChildAt(0).findViewById(R.id.imgThumbVideo).performClick();
            Dialog during = shownDialog();
            // A dialog counts only when it is showing right after the tap and is not the one shown
            // before it.
            if (during != null && during != before) {
                assertTrue(during instanceof AdLoadingDialog);
                dialogs++;
            }
            intent = nextIntent(player);
            // Once the next screen has started, no dialog may still be showing.
            assertNull(shownDialog());
            assertEquals(RelatedVideoLoadActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(title, ((VideoItem) intent.getSerializableExtra("array")).getTitle());
            assertTrue(player.isFinishing());
        }
        assertEquals("every third tap waits behind the dialog", 1, dialogs);
        // Each hop asks for the related list of one category only.
        for (String request : server.requests()) {
            if (request.startsWith("GET /api/related/")) {
                // "GET /api/related/" is 17 characters, so the rest must be exactly one slug. For
                // example, "GET /api/related/sad" leaves "sad".
                assertTrue(request, SLUGS.contains(request.substring(17)));
            }
        }

        Activity player = open(intent);
        player.findViewById(R.id.see_more_related).performClick();
        // The see-more tap shows the ad dialog at once, before the list screen starts.
        assertTrue(shownDialog() instanceof AdLoadingDialog);
        Intent more = nextIntent(player);
        assertEquals(SeeMoreActivity.class.getName(), more.getComponent().getClassName());
        // The see-more URL is the "vapi" preference, then "related/", then the first video's tag.
        assertEquals(MainApp.prefs.getString("vapi", "") + "related/" + tag, more.getStringExtra("seemoreurl"));
        RecyclerView list = loaded(open(more), R.id.popular_recycler_view);
        assertEquals(category, text(list.getChildAt(0), R.id.txtCatName));

        // The row menu is checked on the last player opened, which has not been finished by a hop.
        assertRowMenu(player, RelatedVideoLoadActivity.class);
    }

    @Test
    public void givenListPlayersShowThatListAndOpenItsVideos() throws Exception {
        Activity features = fromSplash(R.id.features_video);
        for (int row : new int[] {R.id.recycler_love, R.id.recycler_full_screen}) {
            Intent intent = tapRow(features, row, 0);
            @SuppressWarnings("unchecked")
            List<VideoItem> given = (ArrayList<VideoItem>) intent.getSerializableExtra("modelarray");
            int asked = server.requests().size();
            Activity player = open(intent);
            RecyclerView related = loaded(player, R.id.recyclerViewRelated);
            // The related list is capped: 20 rows if at least 20 were given, 10 if at least 10,
            // else all of them. For example, 25 gives 20, 15 gives 10 and 7 gives 7.
            assertEquals(given.size() >= 20 ? 20 : given.size() >= 10 ? 10 : given.size(), related.getAdapter().getItemCount());
            // Only requests made after the player opened are checked. None may hit /api/, so the
            // list comes from the intent alone.
            assertTrue(server.requests().subList(asked, server.requests().size()).stream().noneMatch(r -> r.startsWith("GET /api/")));
            String title = text(related.getChildAt(0), R.id.txtVideoTitle);
            Intent next = tapRow(player, R.id.recyclerViewRelated, 0);
            // The tapped related row reopens the same player class with the tapped video, which
            // must be one of the given list.
            assertEquals(intent.getComponent(), next.getComponent());
            VideoItem opened = (VideoItem) next.getSerializableExtra("array");
            assertEquals(title, opened.getTitle());
            assertTrue(given.stream().anyMatch(item -> item.getId().equals(opened.getId())));
            assertTrue(player.isFinishing());
            // The player is opened again for the row menu because the tap above finished this
            // instance.
            assertRowMenu(open(intent), player.getClass());
        }
    }

    @Test
    public void relatedTapsOpenTheirVideoWithoutAnAdInterval() throws Exception {
        // An empty related_list config must not block the taps. The finally block resets it to
        // null so later tests get the server default.
        server.setConfig("related_list", "");
        try {
            Intent related = tapRow(fromSplash(R.id.video_status), R.id.popular_recycler_view, 0);
            Activity features = fromSplash(R.id.features_video);
            for (Intent intent : Arrays.asList(related, tapRow(features, R.id.recycler_love, 0), tapRow(features, R.id.recycler_full_screen, 0))) {
                Activity player = open(intent);
                assertEquals(intent.getComponent(), tapRow(player, R.id.recyclerViewRelated, 0).getComponent());
                assertTrue(player.isFinishing());
            }
        } finally {
            server.setConfig("related_list", null);
        }
    }

    /** Home, another video, then back to the first: the first screen plays in its own player. */
    @Test
    public void aPlayerLeftOpenStillPlaysInItsOwnView() throws Exception {
        Intent related = tapRow(fromSplash(R.id.video_status), R.id.popular_recycler_view, 0);
        Activity features = fromSplash(R.id.features_video);
        for (Intent intent : Arrays.asList(related, tapRow(features, R.id.recycler_love, 0), tapRow(features, R.id.recycler_full_screen, 0))) {
            // The first player is paused and stopped, a second one for the same intent runs and
            // stops, and then the first is brought back. Its play tap must load the URI into its
            // own video view.
            ActivityController<? extends Activity> first = start(intent).pause().stop();
            start(intent).pause().stop();
            first.restart().start().resume().get().findViewById(R.id.imgPlayIco).performClick();
            String id = ((VideoItem) intent.getSerializableExtra("array")).getId();
            assertEquals(server.base() + "/media/video/" + id + ".mp4", video(first.get()).getVideoURIString());
        }
    }

    private static void assertRotatesBacksAndGoesHome(Intent intent, boolean rotates) throws Exception {
        ActivityController<? extends Activity> controller = start(intent);
        Activity player = controller.get();
        // Home starts the splash screen but leaves the player open.
        player.findViewById(R.id.home).performClick();
        assertEquals(SplashActivity.class.getName(), nextIntent(player).getComponent().getClassName());
        assertFalse(player.isFinishing());
        if (rotates) {
            ArrayList<View> fullScreen = new ArrayList<>();
            // The full-screen control is found inside the video view by its "Full screen" content
            // description.
            player.findViewById(R.id.video_view).findViewsWithText(fullScreen, "Full screen", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            fullScreen.get(0).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
            // The configuration change stands for the device turning. In landscape, the toolbar
            // and the scrolling part are GONE.
            Configuration turned = new Configuration(player.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(turned);
            assertEquals(View.GONE, player.findViewById(R.id.toolbar).getVisibility());
            assertEquals(View.GONE, player.findViewById(R.id.scrollrel).getVisibility());
            // Back in landscape only asks for portrait again and keeps the player open; the
            // portrait change then restores both views.
            player.onBackPressed();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
            assertFalse(player.isFinishing());
            turned.orientation = Configuration.ORIENTATION_PORTRAIT;
            controller.configurationChange(turned);
            assertEquals(View.VISIBLE, player.findViewById(R.id.toolbar).getVisibility());
            assertEquals(View.VISIBLE, player.findViewById(R.id.scrollrel).getVisibility());
        }
        // Back first closes the share view without finishing the player. Only the back button
        // finishes it.
        player.findViewById(R.id.img_share).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.share_view).getVisibility());
        player.onBackPressed();
        assertEquals(View.GONE, player.findViewById(R.id.share_view).getVisibility());
        assertFalse(player.isFinishing());
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void rotateBackHomeAndTheOfflineDialog() throws Exception {
        Intent related = tapRow(fromSplash(R.id.video_status), R.id.popular_recycler_view, 0);
        Activity features = fromSplash(R.id.features_video);
        Intent plain = tapRow(features, R.id.recycler_love, 0);
        Intent full = tapRow(features, R.id.recycler_full_screen, 0);
        assertRotatesBacksAndGoesHome(related, true);
        assertRotatesBacksAndGoesHome(plain, true);
        // The full-screen player is checked without the rotation steps.
        assertRotatesBacksAndGoesHome(full, false);

        // A null active network makes the device offline for the rest of this test.
        shadowOf((ConnectivityManager) AppTestSupport.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Intent intent : Arrays.asList(related, plain, full)) {
            Activity player = open(intent);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Network Unavailable!", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // One millisecond passes after the dialog button click before the Settings intent is
            // read.
            AppTestSupport.pass(Duration.ofMillis(1));
            assertEquals(Settings.ACTION_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
            // Offline, play shows a toast and never sets a video URI.
            player.findViewById(R.id.imgPlayIco).performClick();
            assertEquals("No Internet Connectivity", ShadowToast.getTextOfLatestToast());
            assertNull(video(player).getVideoURIString());
        }
    }
}
