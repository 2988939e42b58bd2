/*
 * Drives the navigation drawer of the main screen and of the features screen under Robolectric,
 * against the shared test server. The static helpers row, openDrawer and pick find a drawer row by
 * its text, open the drawer with the screen's menu button and tap a row, asserting the drawer's
 * visibility before and after each step. screensOpenAlternatingTheAdPaths picks the four in-app
 * items in order, checks the 2 s delay behind the loading dialog and reads each pick's ad path
 * from the log. The last test checks the intents that the share, rate and more-apps rows start, on
 * both screens.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroria.videostatus.Activity.DownloadedVideoStatusActivity;
import com.alroria.videostatus.Activity.SubmitVideoActivity;
import com.alroria.videostatus.Activity.WatchHistoryActivity;
import com.alroria.videostatus.Activity.WatchLaterActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The drawer items of the main screen and of the features screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Compared whole with the EXTRA_TEXT of the SEND intent that the chooser wraps.
     */
    static final String SHARE_TEXT = "Hey, I have found this Amazing Application, It will let you share Daily new Status Videos:- https://play.google.com/store/apps/details?id=com.example.videostatus";
    /**
     * The Rate App row must open a VIEW intent with exactly this data string.
     */
    static final String STORE_PAGE = "market://details?id=com.alroria.videostatus";

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void grantStorage() {
        // Repeated before each test, since each Robolectric test starts from a fresh application
        // state.
        AppTestSupport.grantStorage();
    }

    /** The drawer's row with this text. */
    static TextView row(Activity screen, String text) {
        // The rows sit two levels down: nav_view's first child, then that view's first child,
        // whose direct children are the rows. Only direct TextView children are matched, so a row
        // nested deeper is never found.
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.nav_view)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        // A missing row fails the test with its text instead of returning null.
        throw new AssertionError("no drawer row " + text);
    }

    /** Opens the drawer with the screen's menu button and lets it lay out. */
    static void openDrawer(Activity screen, int menuButton) {
        screen.findViewById(menuButton).performClick();
        // The menu button must make nav_view visible at once; the 50 ms pass then lets layout run
        // before rows are looked up or clicked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nav_view).getVisibility());
        AppTestSupport.pass(Duration.ofMillis(50));
    }

    /** Opens the drawer and taps the row, which the drawer shows; the drawer closes. */
    static void pick(Activity screen, int menuButton, String item) {
        openDrawer(screen, menuButton);
        // The item text is the assertion message, so a hidden row names itself on failure.
        assertEquals(item, View.VISIBLE, row(screen, item).getVisibility());
        row(screen, item).performClick();
        // A tap on any row hides nav_view again, which is why every pick reopens the drawer first.
        assertEquals(View.GONE, screen.findViewById(R.id.nav_view).getVisibility());
    }

    /**
     * Each in-app item opens its screen 2 s later behind the loading dialog; the interstitial
     * path alternates, starting from the one that the splash button left for the next pick.
     */
    private void screensOpenAlternatingTheAdPaths(int splashButton, int menuButton, String firstPath) throws Exception {
        Activity screen = MainScreenTest.openFromSplash(splashButton);
        String[] items = {"Watch Later", "Watch History", "Downloads", "Submit Video"};
        Class<?>[] screens = {WatchLaterActivity.class, WatchHistoryActivity.class,
                DownloadedVideoStatusActivity.class, SubmitVideoActivity.class};
        List<String> paths = new ArrayList<>();
        Intent opened = null;
        for (int i = 0; i < items.length; i++) {
            // Cleared each round so the FBLoaded check below sees only this pick's messages.
            ShadowLog.clear();
            pick(screen, menuButton, items[i]);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof AdLoadingDialog && loading.isShowing());
            // Split at 1900 ms and 2000 ms: nothing may have started before, and the dialog must
            // be gone with the screen started after, which pins the delay between 1.9 s and 2 s.
            AppTestSupport.pass(Duration.ofMillis(1900));
            assertNull(shadowOf(screen).getNextStartedActivity());
            AppTestSupport.pass(Duration.ofMillis(100));
            assertFalse(loading.isShowing());
            opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(items[i], screens[i].getName(), opened.getComponent().getClassName());
            // A pick counts as "Facebook" when the FBLoaded tag logged anything in this round,
            // otherwise as "AdMob".
            paths.add(ShadowLog.getLogsForTag("FBLoaded").isEmpty() ? "AdMob" : "Facebook");
        }
        String other = firstPath.equals("AdMob") ? "Facebook" : "AdMob";
        // Four picks alternate from firstPath; for "AdMob" the expected list is AdMob, Facebook,
        // AdMob, Facebook.
        assertEquals(List.of(firstPath, other, firstPath, other), paths);

        // The last intent opened is Submit Video's, so building the screen from it checks that the
        // screen starts with what the drawer passed.
        Activity submit = Robolectric.buildActivity(SubmitVideoActivity.class, opened).setup().get();
        assertTrue(AppTestSupport.texts(submit.getWindow().getDecorView()).contains("Submit Video"));
    }

    @Test
    public void mainScreenItemsOpenTheirScreensAlternatingTheAdPaths() throws Exception {
        // The Video Status button leaves the AdMob path for the next pick.
        screensOpenAlternatingTheAdPaths(R.id.video_status, R.id.header_navigation, "AdMob");
    }

    @Test
    public void featuresScreenItemsOpenTheirScreensAlternatingTheAdPaths() throws Exception {
        // The Features Video button leaves the Facebook path for the next pick.
        screensOpenAlternatingTheAdPaths(R.id.features_video, R.id.navigation, "Facebook");
    }

    @Test
    public void shareRateAndMoreAppsOpenTheirLinksAndUpdateIsHiddenForTheSameVersion() throws Exception {
        // Each pair is a splash button and the menu button of the screen it leads to, so both
        // drawers get the same checks.
        for (int[] screenAndMenu : new int[][] {{R.id.video_status, R.id.header_navigation}, {R.id.features_video, R.id.navigation}}) {
            Activity screen = MainScreenTest.openFromSplash(screenAndMenu[0]);
            openDrawer(screen, screenAndMenu[1]);
            // The drawer is only opened here to look at the row; the message records why it must
            // be GONE.
            assertEquals("server versioncode 1 = installed 1", View.GONE, row(screen, "Update App").getVisibility());
            // A second tap on the menu button closes the drawer again, since pick reopens it and
            // expects it to become visible.
            screen.findViewById(screenAndMenu[1]).performClick();

            pick(screen, screenAndMenu[1], "Share App");
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share Using", chooser.getStringExtra(Intent.EXTRA_TITLE));
            // The chooser carries the actual SEND intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));

            pick(screen, screenAndMenu[1], "Rate App");
            Intent rate = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(STORE_PAGE, rate.getDataString());

            pick(screen, screenAndMenu[1], "More Apps");
            Intent more = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", more.getDataString());
        }
    }
}
