/*
 * Exercises the three video players' download and share buttons end to end, with the test doing
 * the device's part. Its shadows replace the media scanner and decide where DownloadManager
 * requests put their files. completeLatestDownload fetches a queued request's address from the
 * test server into its destination, marks it successful and broadcasts the completion. Tests reach
 * a player by opening Features Video from the launcher and tapping rows until the wanted player
 * starts, then build that player from a parcelled copy of the intent. Every test starts from a
 * fresh database with the public folders under the storage root, and grants storage only where it
 * needs it.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.alroria.videostatus.Activity.FeaturesVideoActivity;
import com.alroria.videostatus.Activity.FullVideoLoadActivity;
import com.alroria.videostatus.Activity.RelatedVideoLoadActivity;
import com.alroria.videostatus.Activity.VideoLoadActivity;
import com.alroria.videostatus.model.VideoItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The players' download button and share targets, with the test as the device's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerDownloadShareTest.DeviceMediaScanner.class, PlayerDownloadShareTest.DeviceDownloadRequest.class})
public class PlayerDownloadShareTest {

    // assertSendsFile checks only this prefix, so the app may append more text after it.
    static final String SHARE_TEXT = "Hey, I have found this Amazing Application";

    /** The device's media scanner: reports each scanned file back with its Uri, on the main thread. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path gets its own callback, posted to the main looper so it runs when the test
            // advances time, as on a device, rather than inside scanFile.
            for (String path : paths) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
            }
        }
    }

    /**
     * The device's DownloadManager for an app that targets API 28, as this one does: such an app
     * has the legacy storage view, where any folder under the storage root may take a download.
     */
    @Implements(DownloadManager.Request.class)
    public static class DeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // With freshInstallOnADevice in effect this resolves under the external storage root;
            // mkdirs makes the folder exist before any file is copied into it.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // Returns the shadowed Request itself, so the app's chained builder calls keep
            // working.
            return ReflectionHelpers.getField(this, "realObject");
        }
    }

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        freshInstallOnADevice();
    }

    /** A fresh install on a device whose public folders sit in the external storage root. */
    static void freshInstallOnADevice() throws Exception {
        AppTestSupport.freshDatabase();
        // Moves the public directories into the storage root, so the destinations the download
        // tests check are real paths that files can be copied to.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    // Depth-first search that collects the root and every descendant carrying the id, parents
    // before children; list rows share their ids, so every row's view is returned.
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** Launcher, then "Features Video", whose rows open all three players. */
    static Activity openFeatures() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        AppTestSupport.waitForConfig();
        splash.findViewById(R.id.features_video).performClick();
        AppTestSupport.pass(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeaturesVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity features = Robolectric.buildActivity(FeaturesVideoActivity.class, next).setup().get();
        // Waits until more than 12 thumbnail views exist, that is, until the feature lists have
        // filled.
        AppTestSupport.waitFor("the feature rows", () -> views(features.getWindow().getDecorView(), R.id.imgThumbVideo).size() > 12);
        return features;
    }

    /** Taps the feature rows' thumbnails until one opens the given player on another video than notId. */
    static Intent tapRowFor(Activity features, Class<? extends Activity> player, String notId) {
        for (View thumb : views(features.getWindow().getDecorView(), R.id.imgThumbVideo)) {
            // Each tap waits three seconds before taking the started intent;
            // getNextStartedActivity removes it, so a rejected tap's intent does not linger for
            // the next one.
            thumb.performClick();
            AppTestSupport.pass(Duration.ofSeconds(3));
            Intent next = shadowOf(features).getNextStartedActivity();
            // With notId null any video is accepted, since getId().equals(null) is false.
            if (next != null && next.getComponent().getClassName().equals(player.getName())
                    && !((VideoItem) next.getSerializableExtra("array")).getId().equals(notId)) {
                return next;
            }
        }
        throw new AssertionError("no row opens " + player.getSimpleName());
    }

    /** Starts the screen with the intent as the device delivers it: a copy, not the sender's objects. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The round trip through a Parcel gives the screen fresh copies of the extras, such as the
        // serialized VideoItem, instead of the objects the test holds.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The parcel is recycled only after createFromParcel has read it.
        parcel.recycle();
        AppTestSupport.pass(Duration.ofMillis(600));
        // Screens started before this one (e.g. the launcher's permission prompt) are not its doing.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /** An intent for each of the three players, on three videos, so no download of one holds up another. */
    static List<Intent> eachPlayer(Activity features) {
        List<Intent> intents = new ArrayList<>();
        String last = null;
        // Each player is searched with the previous player's video id excluded, so consecutive
        // intents carry different videos; the first search accepts any.
        for (Class<? extends Activity> type : Arrays.asList(RelatedVideoLoadActivity.class, VideoLoadActivity.class, FullVideoLoadActivity.class)) {
            Intent intent = tapRowFor(features, type, last);
            last = ((VideoItem) intent.getSerializableExtra("array")).getId();
            intents.add(intent);
        }
        return intents;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering a bare PackageInfo is enough for the app's installed-package checks in these
        // tests.
        shadowOf(AppTestSupport.app().getPackageManager()).installPackage(info);
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) AppTestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The device's part of the latest download: fetch its address into its destination, mark it
     * successful and announce the completion.
     */
    static File completeLatestDownload() throws Exception {
        // Request indices start at zero, so the latest is the count minus one: after one tap
        // queues one download, id is 0.
        long id = downloads().getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        File file = new File(request.getDestination().getPath());
        // Copies what the test server serves at the request's address into the destination path,
        // replacing any older file, as the device's downloader would.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set before the broadcast so that a receiver checking it finds
        // STATUS_SUCCESSFUL.
        announce(id);
        return file;
    }

    static void announce(long id) {
        AppTestSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // 100 ms lets the broadcast reach the app's receivers and their follow-up work run before
        // the caller asserts.
        AppTestSupport.pass(Duration.ofMillis(100));
    }

    static boolean downloadsTableHas(String id) {
        // Reads the app's own table of downloads and matches on video id.
        for (VideoItem item : new VideoDatabase(AppTestSupport.app()).getDownloads()) {
            if (id.equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    static void assertSendsFile(Intent send, String packageName, File file) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A null packageName means the intent must have no package set, as for the one wrapped in
        // a chooser.
        assertEquals(packageName, send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(SHARE_TEXT));
    }

    @Test
    public void downloadButtonSavesTheVideoAsItsIdAndTheDownloadsListRecordsIt() throws Exception {
        Intent intent = tapRowFor(openFeatures(), VideoLoadActivity.class, null);
        VideoItem video = (VideoItem) intent.getSerializableExtra("array");
        VideoLoadActivity player = open(VideoLoadActivity.class, intent);
        View button = player.findViewById(R.id.img_download);

        // Without storage permission the screen points to the settings and nothing is queued.
        button.performClick();
        assertTrue(texts(player).contains(player.getString(R.string.message_no_storage_permission_snackbar)));
        assertEquals(0, downloads().getRequestCount());

        AppTestSupport.grantStorage();
        button.performClick();
        AppTestSupport.pass(Duration.ofSeconds(2));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        // The download address is the stored v_prelink prefix followed by the video id and .mp4;
        // for example, prefix P and id 42 give P42.mp4.
        String prelink = player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("v_prelink", "");
        assertEquals(prelink + video.getId() + ".mp4", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Video Status/" + video.getId() + ".mp4"));

        // While it downloads, a second tap is told to wait.
        button.performClick();
        assertTrue(texts(player).contains("Please wait until video download"));
        assertEquals(1, downloads().getRequestCount());

        File file = completeLatestDownload();
        assertTrue(file.length() > 0);
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(downloadsTableHas(video.getId()));

        // The mark is cleared: the button now says the video is there, and queues nothing.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        AppTestSupport.pass(Duration.ofSeconds(2));
        // The toast count rises by exactly one, so the success text below comes from a new toast
        // and not from the earlier one still being latest.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void whatsAppDownloadsFirstThenReceivesTheFile() throws Exception {
        Intent intent = tapRowFor(openFeatures(), VideoLoadActivity.class, null);
        VideoLoadActivity player = open(VideoLoadActivity.class, intent);
        AppTestSupport.grantStorage();

        player.findViewById(R.id.img_whatsapp).performClick();
        assertTrue(texts(player).contains("WhatsApp is not Installed"));
        assertEquals(0, downloads().getRequestCount());

        install("com.whatsapp");
        player.findViewById(R.id.img_whatsapp).performClick();
        // Installed but with no file yet, the tap queues the download and defers the share, so no
        // activity starts until the download completes.
        assertEquals("Video Share after Download", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());

        File file = completeLatestDownload();
        // The completion broadcast itself triggers the share, with no further tap.
        assertSendsFile(shadowOf(player).getNextStartedActivity(), "com.whatsapp", file);

        // Its receiver has done its job: a repeated completion shares nothing more.
        announce(0);
        assertNull(shadowOf(player).getNextStartedActivity());
        // The file is there now, so the next tap shares it at once.
        player.findViewById(R.id.img_whatsapp).performClick();
        AppTestSupport.pass(Duration.ofMillis(100));
        assertSendsFile(shadowOf(player).getNextStartedActivity(), "com.whatsapp", file);
    }

    @Test
    public void relatedPlayerSharesToOtherAppsThroughAChooserAfterTheDownload() throws Exception {
        Intent intent = tapRowFor(openFeatures(), RelatedVideoLoadActivity.class, null);
        VideoItem video = (VideoItem) intent.getSerializableExtra("array");
        RelatedVideoLoadActivity player = open(RelatedVideoLoadActivity.class, intent);
        AppTestSupport.grantStorage();

        player.findViewById(R.id.img_sharevid).performClick();
        assertEquals("Video Share after Download", ShadowToast.getTextOfLatestToast());
        // This second tap comes while the first download is still running, so it is refused with a
        // wait message.
        player.findViewById(R.id.img_sharevid).performClick();
        assertTrue(texts(player).contains("Please wait until video download"));

        File file = completeLatestDownload();
        assertEquals(video.getId() + ".mp4", file.getName());
        // With no target package, the share goes through a chooser whose wrapped intent carries
        // the file.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsFile((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, file);
        assertTrue(downloadsTableHas(video.getId()));
    }

    @Test
    public void relatedRowMenuShareDownloadsThenOpensTheSharePanel() throws Exception {
        Activity features = openFeatures();
        AppTestSupport.grantStorage();
        // The "Popular" row's menu: its Share item reopens the player set to share.
        views(features.findViewById(R.id.recycler_popular), R.id.lin_more).get(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the Share item's action directly rather than tapping the popup's view.
        menu.getMenu().performIdentifierAction(R.id.share, 0);
        Intent intent = shadowOf(features).getNextStartedActivity();
        assertEquals("Share", intent.getStringExtra("share"));
        RelatedVideoLoadActivity player = open(RelatedVideoLoadActivity.class, intent);
        // Opening the player with the share extra queues the download straight away, while the
        // share panel stays hidden until it completes.
        assertEquals(1, downloads().getRequestCount());
        assertEquals(View.GONE, player.findViewById(R.id.share_view).getVisibility());

        completeLatestDownload();
        assertEquals(View.VISIBLE, player.findViewById(R.id.share_view).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.dialog).getVisibility());
    }

    @Test
    public void fullScreenPlayerSendsTheDownloadToMessenger() throws Exception {
        Intent intent = tapRowFor(openFeatures(), FullVideoLoadActivity.class, null);
        VideoItem video = (VideoItem) intent.getSerializableExtra("array");
        FullVideoLoadActivity player = open(FullVideoLoadActivity.class, intent);
        AppTestSupport.grantStorage();

        player.findViewById(R.id.img_fbmsg).performClick();
        assertTrue(texts(player).contains("FBMessenger is not Installed"));

        install("com.facebook.orca");
        player.findViewById(R.id.img_fbmsg).performClick();
        // One request only: the first tap, made before the install, queued nothing.
        assertEquals(1, downloads().getRequestCount());
        File file = completeLatestDownload();
        assertSendsFile(shadowOf(player).getNextStartedActivity(), "com.facebook.orca", file);
        assertTrue(downloadsTableHas(video.getId()));
    }

    /** Without storage permission, a download or share tap asks the device for it: write first, then read. */
    @Test
    public void eachPlayerAsksForStoragePermissionInTheApp() throws Exception {
        for (Intent intent : eachPlayer(openFeatures())) {
            // Both are denied again each round because the round before granted write.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity player = VideoPlayersTest.open(intent);
            player.findViewById(R.id.img_download).performClick();
            // Write is requested first; only once write is granted does the share tap ask for
            // read.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            player.findViewById(R.id.img_sharevid).performClick();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
            // With read still denied, neither tap may queue a request.
            assertEquals(0, downloads().getRequestCount());
        }
    }

    /** Opened offline, the network turned on from the dialog's settings: back on the screen, sharing downloads. */
    @Test
    public void eachPlayerSharesOnceTheNetworkIsOnAgainFromTheSettings() throws Exception {
        Activity features = openFeatures();
        AppTestSupport.grantStorage();
        ShadowConnectivityManager network = shadowOf(AppTestSupport.app().getSystemService(ConnectivityManager.class));
        // The current active network is saved before the loop so that it can be restored after
        // each offline start.
        NetworkInfo online = AppTestSupport.app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        for (Intent intent : eachPlayer(features)) {
            // With no active network the player shows a dialog, whose positive button is pressed
            // as a user would to reach the settings.
            network.setActiveNetworkInfo(null);
            ActivityController<? extends Activity> player = VideoPlayersTest.start(intent);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Pausing and stopping plays the part of leaving for the settings; the network is
            // restored before the restart so the player comes back online.
            player.pause().stop();
            network.setActiveNetworkInfo(online);
            player.restart().start().resume().get().findViewById(R.id.img_sharevid).performClick();
            assertEquals("Video Share after Download", ShadowToast.getTextOfLatestToast());
        }
        // One request per player, three in all.
        assertEquals(3, downloads().getRequestCount());
    }

    /**
     * While a share's download runs, or after it failed, play streams the video and a share tap
     * downloads again; once the file is saved, play opens it.
     */
    @Test
    public void eachPlayerStreamsUntilItsDownloadIsDone() throws Exception {
        Activity features = openFeatures();
        AppTestSupport.grantStorage();
        for (Intent intent : eachPlayer(features)) {
            Activity player = VideoPlayersTest.open(intent);
            String prelink = player.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("v_prelink", "");
            // The stream address is built like the download address: the v_prelink prefix, the
            // video id, then .mp4.
            String stream = prelink + ((VideoItem) intent.getSerializableExtra("array")).getId() + ".mp4";
            player.findViewById(R.id.img_sharevid).performClick();
            player.findViewById(R.id.imgPlayIco).performClick();
            assertEquals(stream, VideoPlayersTest.video(player).getVideoURIString());

            // The latest request is the share's download; marking it failed and announcing it
            // simulates the device reporting a failure.
            long failed = downloads().getRequestCount() - 1;
            shadowOf(downloads().getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
            announce(failed);
            assertEquals("Video Share after Download", ShadowToast.getTextOfLatestToast());
            player.findViewById(R.id.imgPlayIco).performClick();
            assertEquals(stream, VideoPlayersTest.video(player).getVideoURIString());
            player.findViewById(R.id.img_sharevid).performClick();
            // A new share tap must queue exactly one more request: with failed = 0, the count goes
            // from 1 to 2.
            assertEquals(failed + 2, downloads().getRequestCount());
            File file = completeLatestDownload();
            player.findViewById(R.id.imgPlayIco).performClick();
            // Once the download is complete, play uses the saved file's path instead of the stream
            // address.
            assertEquals(file.getPath(), VideoPlayersTest.video(player).getVideoURIString());
        }
    }
}
