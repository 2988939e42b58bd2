/*
 * Checks the Update App drawer entry against a test server that advertises a newer versioncode.
 * The class setup sets that config on the shared server, and the class teardown clears it so later
 * test classes see no value. Each test grants storage first. The test then picks the entry in both
 * drawers and expects a VIEW intent aimed at the store page.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server whose versioncode is above the installed versionCode (1): both drawers offer Update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server().setConfig("versioncode", "2");
    }

    @AfterClass
    public static void resetServer() {
        AppTestSupport.server().setConfig("versioncode", null);
    }

    @Before
    public void grantStorage() {
        AppTestSupport.grantStorage();
    }

    @Test
    public void updateShowsInBothDrawersAndOpensTheStorePage() throws Exception {
        // Each pair is a splash button and the drawer menu id of the screen that button opens. The
        // loop runs the same check on both screens.
        for (int[] screenAndMenu : new int[][] {{R.id.video_status, R.id.header_navigation}, {R.id.features_video, R.id.navigation}}) {
            Activity screen = MainScreenTest.openFromSplash(screenAndMenu[0]);
            DrawerTest.pick(screen, screenAndMenu[1], "Update App");
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(DrawerTest.STORE_PAGE, store.getDataString());
        }
    }
}
