/*
 * Checks under Robolectric, with the test server running, that the launcher's first screen is
 * SplashActivity and that its layout holds the video_status and features_video buttons.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.alroria.videostatus.Activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void launcherOpensTheSplashScreenWithItsTwoButtons() throws Exception {
        // No config wait happens here, since only the activity's class and its two inflated
        // buttons are checked.
        Activity splash = AppTestSupport.launch().get();
        assertEquals(SplashActivity.class, splash.getClass());
        assertNotNull(splash.findViewById(R.id.video_status));
        assertNotNull(splash.findViewById(R.id.features_video));
    }
}
