/*
 * Tests the Watch Later and Watch History screens. Players fill them through the row menu and by
 * opening videos, and the Video Status drawer opens them. fromDrawer opens a list and waits for
 * rows or the empty message. titles reads the rows laid out. assertOpensAndShares and
 * assertRemoveAsksFirst check row taps, Share and Remove. The server and the navigation helpers
 * come from VideoPlayersTest, and each test starts with a fresh database.
 */
package com.alroria.videostatus;

import static com.alroria.videostatus.VideoPlayersTest.fromSplash;
import static com.alroria.videostatus.VideoPlayersTest.loaded;
import static com.alroria.videostatus.VideoPlayersTest.nextIntent;
import static com.alroria.videostatus.VideoPlayersTest.open;
import static com.alroria.videostatus.VideoPlayersTest.tapRow;
import static com.alroria.videostatus.VideoPlayersTest.text;
import static com.alroria.videostatus.VideoPlayersTest.waitForThumbnail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alroria.videostatus.Activity.SplashActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.Activity.WatchHistoryActivity;
import com.alroria.videostatus.Activity.WatchLaterActivity;
import com.alroria.videostatus.model.VideoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Issue 12: Watch Later and Watch History, filled from the players and opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class WatchListsTest {

    @BeforeClass
    public static void startServer() {
        // Fills VideoPlayersTest's static server field, which the borrowed helpers such as
        // waitForThumbnail read.
        VideoPlayersTest.startServer();
    }

    @Before
    public void freshDatabase() throws Exception {
        AppTestSupport.freshDatabase();
    }

    /**
     * The drawer pick of the Video Status screen; the list screen it opens, loaded. The screen
     * reads its table in the background and changes the list that its rows show only on the main
     * thread, as the list view expects.
     */
    private static Activity fromDrawer(Activity status, int item) throws Exception {
        ((NavigationView) status.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = nextIntent(status);
        // Opening through openThenRunItsBackgroundWork lets the list be checked as empty before
        // the background read finishes.
        Activity list = AppTestSupport.openThenRunItsBackgroundWork(() -> open(intent));
        View message = list.findViewById(R.id.txtMessageFragmentDownload);
        RecyclerView rows = list.findViewById(R.id.recyclerViewVideo);
        // Right after opening, the adapter must still hold no items.
        assertEquals(0, rows.getAdapter().getItemCount());
        // Either at least one row or the empty message ends the wait, so empty lists load too.
        AppTestSupport.waitFor("the list", () -> rows.getChildCount() > 0 || message.getVisibility() == View.VISIBLE);
        return list;
    }

    private static List<String> titles(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerViewVideo);
        List<String> titles = new ArrayList<>();
        // Only row views currently attached are read.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(text(rows.getChildAt(i), R.id.txtVideoTitle));
        }
        return titles;
    }

    /** Tapping a row opens the player with it and the list; its menu's Share opens it to share. */
    private static void assertOpensAndShares(Activity list, List<String> titles) {
        RecyclerView rows = list.findViewById(R.id.recyclerViewVideo);
        // The second row is tapped, so a player that always opened the first item would fail.
        Intent open = tapRow(list, R.id.recyclerViewVideo, 1);
        assertEquals(VideoLoadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(titles.get(1), ((VideoItem) open.getSerializableExtra("array")).getTitle());
        @SuppressWarnings("unchecked")
        ArrayList<VideoItem> given = (ArrayList<VideoItem>) open.getSerializableExtra("modelarray");
        // The whole list goes along as "modelarray", in the same order the screen shows it.
        assertEquals(titles, given.stream().map(VideoItem::getTitle).collect(java.util.stream.Collectors.toList()));
        for (int i = 0; i < titles.size(); i++) {
            // Every shown row must get its own thumbnail from the server.
            waitForThumbnail(rows.getChildAt(i), given.get(i).getId());
        }
        rows.getChildAt(0).findViewById(R.id.lin_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = nextIntent(list);
        assertEquals(VideoLoadActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Share", share.getStringExtra("share"));
        assertEquals(titles.get(0), ((VideoItem) share.getSerializableExtra("array")).getTitle());
    }

    @Test
    public void watchLaterListsWhatPlayersSavedNewestFirst() throws Exception {
        Activity status = fromSplash(R.id.video_status);
        Activity player = open(tapRow(status, R.id.popular_recycler_view, 0));
        RecyclerView related = loaded(player, R.id.recyclerViewRelated);
        List<String> saved = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each title is inserted at the front, so the expected order is newest first. After
            // two saves, the second row's title comes first.
            saved.add(0, text(related.getChildAt(i), R.id.txtVideoTitle));
            related.getChildAt(i).findViewById(R.id.lin_more).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_watch_later, 0);
        }
        Activity list = fromDrawer(status, R.id.watch_later);
        assertEquals(WatchLaterActivity.class, list.getClass());
        assertEquals(saved, titles(list));
        assertOpensAndShares(list, saved);
    }

    @Test
    public void watchHistoryListsOpenedVideosNewestFirst() throws Exception {
        Activity status = fromSplash(R.id.video_status);
        List<String> watched = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            Activity player = open(tapRow(status, R.id.popular_recycler_view, row));
            // Titles are inserted at the front in the same way: the second video opened is
            // expected first in the history.
            watched.add(0, text(player.findViewById(R.id.relative), R.id.txtVideoTitle));
        }
        Activity list = fromDrawer(status, R.id.watch_history);
        assertEquals(WatchHistoryActivity.class, list.getClass());
        assertEquals(watched, titles(list));
        assertOpensAndShares(list, watched);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withAnEmptyAdIntervalATapStillOpensTheWatchedVideo() throws Exception {
        // The same flow must still open the watched video when the ad interval config is empty.
        AppTestSupport.withEmptyAdInterval(() -> {
            Activity status = fromSplash(R.id.video_status);
            String title = text(open(tapRow(status, R.id.popular_recycler_view, 0)).findViewById(R.id.relative), R.id.txtVideoTitle);
            Intent open = tapRow(fromDrawer(status, R.id.watch_history), R.id.recyclerViewVideo, 0);
            assertEquals(title, ((VideoItem) open.getSerializableExtra("array")).getTitle());
        });
    }

    /** A video watched before the upgrade that added the like count opens from the list, with no likes counted. */
    @Test
    public void aVideoWatchedBeforeTheUpgradeOpensFromTheList() throws Exception {
        // Builds a version 2 database holding one watched video, "Sad Rain Moment", before the app
        // opens it.
        StorageTest.databaseOfVersion2(AppTestSupport.app(), "v02", "Sad Rain Moment");
        Activity list = fromDrawer(fromSplash(R.id.video_status), R.id.watch_history);
        assertEquals(List.of("Sad Rain Moment"), titles(list));
        Activity player = open(tapRow(list, R.id.recyclerViewVideo, 0));
        // The player must show 0 likes and 12 views for this older row.
        assertEquals("0", text(player.getWindow().getDecorView(), R.id.txtlike));
        assertEquals("12", text(player.getWindow().getDecorView(), R.id.txtview));
    }

    /** Remove asks first: NO keeps the row, YES takes it off the list and out of the table. */
    private static void assertRemoveAsksFirst(Activity list, java.util.function.Supplier<List<VideoItem>> table) {
        // Expects exactly one row. The table supplier is read again after each step, so current
        // stored rows are checked.
        RecyclerView rows = list.findViewById(R.id.recyclerViewVideo);
        TextView message = list.findViewById(R.id.txtMessageFragmentDownload);
        rows.getChildAt(0).findViewById(R.id.delete_linear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove", shadowOf(dialog).getTitle().toString());
        // NO closes the dialog and leaves both the row and its stored record.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.pass(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
        assertEquals(1, rows.getChildCount());
        assertEquals(1, table.get().size());

        rows.getChildAt(0).findViewById(R.id.delete_linear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // YES must empty the rows and show the empty message.
        AppTestSupport.waitFor("the removal", () -> rows.getChildCount() == 0 && message.getVisibility() == View.VISIBLE);
        // Both lists use this same empty text.
        assertEquals("You have not watched any video", message.getText().toString());
        assertTrue(table.get().isEmpty());

        // The list then checks Home, which starts the splash screen, and back, which finishes the
        // list.
        list.findViewById(R.id.home).performClick();
        assertEquals(SplashActivity.class.getName(), nextIntent(list).getComponent().getClassName());
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void removeAsksThenEmptiesTheListAndTheTable() throws Exception {
        Activity status = fromSplash(R.id.video_status);
        Activity player = open(tapRow(status, R.id.popular_recycler_view, 0));
        // One related row is saved to Watch Later. Opening the player has already recorded one
        // watched video, so each list holds exactly one row.
        loaded(player, R.id.recyclerViewRelated).getChildAt(0).findViewById(R.id.lin_more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_watch_later, 0);
        VideoDatabase database = new VideoDatabase(player);

        assertRemoveAsksFirst(fromDrawer(status, R.id.watch_later), database::getFavorites);
        assertRemoveAsksFirst(fromDrawer(status, R.id.watch_history), database::getWatched);
        // Reopening each list after the removals must show no rows and the empty text.
        for (int item : new int[] {R.id.watch_later, R.id.watch_history}) {
            Activity empty = fromDrawer(status, item);
            assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerViewVideo)).getChildCount());
            assertEquals("You have not watched any video", text(empty.getWindow().getDecorView(), R.id.txtMessageFragmentDownload));
        }
    }
}
