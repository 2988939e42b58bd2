/*
 * Robolectric tests of the Downloads screen. Videos are downloaded through the two player
 * activities, and the test completes each download as the device would; the screen is then reached
 * from the launcher through Video Status and the drawer. Its rows, playback from the file, sharing
 * and removal are checked, including a row whose file is gone. The Config shadows from
 * PlayerDownloadShareTest stand in for the device's media scanner and download requests, and setUp
 * resets to a fresh install before each test.
 */
package com.alroria.videostatus;

import static com.alroria.videostatus.PlayerDownloadShareTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alroria.videostatus.Activity.DownloadedVideoStatusActivity;
import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.Activity.VideoStatusActivity;
import com.alroria.videostatus.model.VideoItem;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The Downloads screen (DownloadedVideoStatusActivity), filled by downloads made in the players. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerDownloadShareTest.DeviceMediaScanner.class, PlayerDownloadShareTest.DeviceDownloadRequest.class})
public class DownloadsScreenTest {

    // The screen's text when nothing is listed; the list wait accepts it as a finished load.
    private static final String EMPTY = "You have not Download any video";

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts with no downloads or stored rows left over from an earlier one.
        PlayerDownloadShareTest.freshInstallOnADevice();
    }

    private static Intent next(Activity from, Class<? extends Activity> type) {
        // Intents are taken in order until one targets the wanted class; any others started before
        // it are consumed and lost to later calls.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started " + type.getSimpleName());
    }

    /** Downloads a video with a player's download button, the test completing it as the device. */
    private static File download(Activity features, Class<? extends Activity> player, String notId, VideoItem[] video) throws Exception {
        // Storage is granted before the download tap, so the download starts without asking for
        // permission.
        AppTestSupport.grantStorage();
        // The second download passes the first one's id, so two different videos are downloaded.
        Intent intent = PlayerDownloadShareTest.tapRowFor(features, player, notId);
        // The video comes out through a one-element array because the method returns the
        // downloaded file.
        video[0] = (VideoItem) intent.getSerializableExtra("array");
        PlayerDownloadShareTest.open(player, intent).findViewById(R.id.img_download).performClick();
        // Two seconds of main-looper time let the tap's delayed work start the download before the
        // test completes it.
        AppTestSupport.pass(Duration.ofSeconds(2));
        return PlayerDownloadShareTest.completeLatestDownload();
    }

    /** Launcher, "Video Status", then Downloads in its drawer. */
    private static Activity openDownloads() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        // The stored config must be present before the Video Status tap.
        AppTestSupport.waitForConfig();
        splash.findViewById(R.id.video_status).performClick();
        // The tap starts the next screen after a delay, so the clock is moved on before reading
        // the intent.
        AppTestSupport.pass(Duration.ofSeconds(3));
        Activity home = Robolectric.buildActivity(VideoStatusActivity.class, next(splash, VideoStatusActivity.class)).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_download, 0);
        // The drawer action also starts its screen after a delay.
        AppTestSupport.pass(Duration.ofSeconds(3));
        Intent intent = next(home, DownloadedVideoStatusActivity.class);
        // The screen's background lookup runs on its own thread while the screen is already built,
        // so its results still wait for the main looper.
        Activity downloads = AppTestSupport.openThenRunItsBackgroundWork(
                () -> Robolectric.buildActivity(DownloadedVideoStatusActivity.class, intent).setup().get());
        // The files are looked up in the background; the rows change only on the main thread.
        assertEquals(0, ((RecyclerView) downloads.findViewById(R.id.recyclerViewVideo)).getAdapter().getItemCount());
        // Either rows appear or the empty text shows, once the delivered results are run on the
        // main looper.
        AppTestSupport.waitFor("the list", () -> rows(downloads).size() > 0
                || PlayerDownloadShareTest.texts(downloads).contains(EMPTY));
        return downloads;
    }

    private static List<View> rows(Activity downloads) {
        // Each row is found by its layoutItemClicked view inside the list.
        return views(downloads.findViewById(R.id.recyclerViewVideo), R.id.layoutItemClicked);
    }

    private static String title(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.txtVideoTitle)).getText().toString();
    }

    @Test
    public void listsDownloadsNewestFirstAndPlaysAndSharesTheFile() throws Exception {
        Activity features = PlayerDownloadShareTest.openFeatures();
        VideoItem[] first = new VideoItem[1];
        VideoItem[] second = new VideoItem[1];
        download(features, VideoLoadActivity.class, null, first);
        File secondFile = download(features, FullVideoLoadActivity.class, first[0].getId(), second);

        Activity downloads = openDownloads();
        List<View> rows = rows(downloads);
        // Newest first: the second download heads the list.
        assertEquals(2, rows.size());
        assertEquals(second[0].getTitle(), title(rows.get(0)));
        assertEquals(first[0].getTitle(), title(rows.get(1)));

        // Tapping a row plays that video from its file.
        rows.get(0).findViewById(R.id.imgThumbVideo).performClick();
        // The tap opens the player after a delay, as the other taps do.
        AppTestSupport.pass(Duration.ofSeconds(3));
        Intent play = next(downloads, VideoLoadActivity.class);
        assertEquals(second[0].getId(), ((VideoItem) play.getSerializableExtra("array")).getId());
        VideoLoadActivity player = PlayerDownloadShareTest.open(VideoLoadActivity.class, play);
        player.findViewById(R.id.imgPlayIco).performClick();
        android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
        // The player's VideoView plays the downloaded file's path rather than a server address.
        assertEquals(secondFile.getAbsolutePath(), shadowOf(video).getVideoURIString());

        // Share opens the player's share panel at once (the file is there), and a target gets the file.
        rows.get(0).findViewById(R.id.lin_more).performClick();
        // Share is chosen from the row's popup menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = next(downloads, VideoLoadActivity.class);
        // The share extra makes the player open with its share panel showing.
        assertEquals("Share", share.getStringExtra("share"));
        assertEquals(second[0].getId(), ((VideoItem) share.getSerializableExtra("array")).getId());
        VideoLoadActivity sharing = PlayerDownloadShareTest.open(VideoLoadActivity.class, share);
        assertEquals(View.VISIBLE, sharing.findViewById(R.id.share_view).getVisibility());
        // A package is installed so the share button finds a target to send the file to.
        PlayerDownloadShareTest.install("com.whatsapp");
        sharing.findViewById(R.id.img_whatsapp).performClick();
        AppTestSupport.pass(Duration.ofMillis(100));
        PlayerDownloadShareTest.assertSendsFile(shadowOf(sharing).getNextStartedActivity(), "com.whatsapp", secondFile);
        // Exactly two download requests over the whole test: playing and sharing reuse the file.
        assertEquals(2, PlayerDownloadShareTest.downloads().getRequestCount());
    }

    @Test
    public void removeAsksThenDeletesFileAndRowAndAVideoWithoutItsFileIsNotListed() throws Exception {
        Activity features = PlayerDownloadShareTest.openFeatures();
        VideoItem[] first = new VideoItem[1];
        VideoItem[] second = new VideoItem[1];
        File firstFile = download(features, VideoLoadActivity.class, null, first);
        File secondFile = download(features, FullVideoLoadActivity.class, first[0].getId(), second);

        Activity downloads = openDownloads();
        // The top row, the newer download, is deleted only after confirmation; cancelling keeps
        // its file and both rows.
        rows(downloads).get(0).findViewById(R.id.delete_linear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(downloads.getString(R.string.are_you_sure_to_remove_from_Download), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(secondFile.exists());
        assertEquals(2, rows(downloads).size());

        rows(downloads).get(0).findViewById(R.id.delete_linear).performClick();
        // Confirming deletes the file and the row; the list refreshes asynchronously, hence the
        // wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("the list without it", () -> rows(downloads).size() == 1);
        assertFalse(secondFile.exists());
        // The deleted video's entry is gone from the downloads table as well.
        assertFalse(PlayerDownloadShareTest.downloadsTableHas(second[0].getId()));
        assertEquals(first[0].getTitle(), title(rows(downloads).get(0)));

        // A row whose file was deleted outside the app is not listed; with none left the screen says so.
        assertTrue(firstFile.delete());
        // The file is deleted outside the app while its table entry stays, so only the screen's
        // own check can leave it out.
        assertTrue(PlayerDownloadShareTest.downloadsTableHas(first[0].getId()));
        Activity again = openDownloads();
        assertEquals(0, rows(again).size());
        assertTrue(PlayerDownloadShareTest.texts(again).contains(EMPTY));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void withAnEmptyAdIntervalATapStillPlaysTheDownload() throws Exception {
        // With an empty ad interval, a tap on the download must still open the player with that
        // video.
        AppTestSupport.withEmptyAdInterval(() -> {
            VideoItem[] video = new VideoItem[1];
            download(PlayerDownloadShareTest.openFeatures(), VideoLoadActivity.class, null, video);
            Activity downloads = openDownloads();
            rows(downloads).get(0).findViewById(R.id.imgThumbVideo).performClick();
            assertEquals(video[0].getId(), ((VideoItem) next(downloads, VideoLoadActivity.class).getSerializableExtra("array")).getId());
        });
    }
}
