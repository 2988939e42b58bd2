/*
 * Drives the splash screen in Robolectric against the shared server, with storage granted before
 * each test. tapAndWait() is a static helper shared across the package: it clicks a button, checks
 * the loading dialog, then steps the clock to prove the next screen starts only once 2 s have
 * passed. Other tests cover the dialog shown when there is no network and the three outcomes of
 * the rate dialog on back: no store app installed, a store app present, and leaving the app.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.alroria.videostatus.Activity.FeaturesVideoActivity;
import com.alroria.videostatus.Activity.VideoStatusActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen: its two buttons, the offline dialog and the rate dialog on back. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Runs once for the class, so every test talks to the same server.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Before
    public void grantStorage() {
        // Runs before each test, so each launch starts with storage already granted.
        AppTestSupport.grantStorage();
    }

    /** Taps a splash button: the loading dialog shows, and 2 s later the screen opens. */
    static Intent tapAndWait(Activity splash, int button) {
        splash.findViewById(button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must be an AdLoadingDialog and already showing right after the click.
        assertTrue(loading instanceof AdLoadingDialog && loading.isShowing());
        // After 1900 ms nothing has started yet; after 100 ms more (2000 in all) the screen has
        // started and the dialog is gone, which puts the delay between 1.9 and 2.0 s.
        AppTestSupport.pass(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppTestSupport.pass(Duration.ofMillis(100));
        assertFalse(loading.isShowing());
        // getNextStartedActivity takes the intent off the queue, so a second call to this helper
        // sees only its own screen.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreenBehindTheLoadingDialog() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        // Taps happen only after the config has loaded.
        AppTestSupport.waitForConfig();
        assertEquals(VideoStatusActivity.class.getName(),
                tapAndWait(splash, R.id.video_status).getComponent().getClassName());
        assertEquals(FeaturesVideoActivity.class.getName(),
                tapAndWait(splash, R.id.features_video).getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNetworkDialogWhoseOkOpensSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before launch, so the check made while the splash starts finds it
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = AppTestSupport.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Unavailable!", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so only the OK button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.pass(Duration.ZERO);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksToRateLaterClosesTheAppRateNowOpensTheStoreWhenItCan() throws Exception {
        Activity splash = AppTestSupport.launch().get();
        // The store intent the rate dialog is expected to send: a market link to the app's own
        // package.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alroria.videostatus"));

        splash.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank You", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.pass(Duration.ZERO);
        // With nothing able to handle the store intent, the negative button starts nothing and the
        // splash keeps running.
        assertNull("no store app, nothing opens", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store.app";
        storeApp.activityInfo.name = "store.app.Details";
        // Registering an activity for the store intent lets it resolve, so the same button now
        // opens it.
        shadowOf(AppTestSupport.app().getPackageManager()).addResolveInfoForIntent(store, storeApp);
        splash.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.pass(Duration.ZERO);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        // Only the action and data are compared, because the opened intent may carry flags or
        // extras that the expected one lacks.
        assertEquals(store.getAction(), opened.getAction());
        assertEquals(store.getData(), opened.getData());

        splash.onBackPressed();
        // The positive button closes the app, which finishes the splash.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.pass(Duration.ZERO);
        assertTrue(splash.isFinishing());
    }
}
