/*
 * Feeds Firebase messaging intents straight to whichever service the manifest registers for
 * MESSAGING_EVENT, then inspects the notification the app posts. deliver finds and starts that
 * service, and message builds a push with a body and an image address. theNotification requires
 * exactly one notification on the app's default channel, and picture reads its big picture. The
 * test server supplies the images and records requests, which the first test uses to confirm the
 * image was fetched.
 */
package com.alroria.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;

import com.alroria.videostatus.Activity.SplashActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import videoserver.VideoServer;

/** Push messages delivered to the app's messaging service, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Kept from class setup so tests can build image addresses from its base and read its request
     * log.
     */
    private static VideoServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /** Delivers the intent to the service that the manifest registers for MESSAGING_EVENT. */
    private static void deliver(Intent intent) throws Exception {
        Context app = AppTestSupport.app();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving through the package manager exercises the manifest declaration itself; if no
        // service is registered, info is null and the test fails here.
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        intent.setClassName(app, info.serviceInfo.name);
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // startCommand(0, 1) calls the service's onStartCommand with flags 0 and start id 1, which
        // is how the delivered message reaches it.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static Intent message(String body, String image) {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("gcm.notification.body", body).putExtra("image", image);
    }

    private static Notification theNotification() {
        NotificationManager nm = (NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Robolectric gives each test a fresh application, so this count of one only sees the
        // current test's notification.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        String channel = AppTestSupport.app().getString(R.string.default_notification_channel_id);
        assertEquals(channel, n.getChannelId());
        assertNotNull(nm.getNotificationChannel(channel));
        return n;
    }

    private static Bitmap picture(Notification n) {
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // Depending on the platform level, the big picture is stored either as a Bitmap or wrapped
        // in an Icon, so both extras are tried.
        if (picture == null) {
            picture = ((Icon) n.extras.getParcelable(Notification.EXTRA_PICTURE_ICON)).getBitmap();
        }
        return picture;
    }

    @Test
    public void aMessageShowsItsTextAndPictureAndOpensTheSplashScreen() throws Exception {
        deliver(message("New love status videos", server.base() + "/media/thumb/push1.png"));
        Notification n = theNotification();
        // The message body appears as the notification's title.
        assertEquals("New love status videos", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Bitmap picture = picture(n);
        // The expected 160 by 90 size must match the image the test server returns for this path.
        assertEquals(160, picture.getWidth());
        assertEquals(90, picture.getHeight());
        assertTrue(server.requests().contains("GET /media/thumb/push1.png"));

        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aMessageWhosePictureCannotBeFetchedShowsTheLauncherIcon() throws Exception {
        deliver(message("Trending now", server.base() + "/media/none/push2.png"));
        Notification n = theNotification();
        assertEquals("Trending now", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Bitmap launcher = BitmapFactory.decodeResource(AppTestSupport.app().getResources(), R.mipmap.ic_launcher);
        // sameAs compares pixels, so the fallback must be the decoded launcher mipmap itself, not
        // merely some icon.
        assertTrue(launcher.sameAs(picture(n)));
    }

    @Test
    public void aDataOnlyMessageShowsItsPicture() throws Exception {
        // No from or body extras: the notification must still be built from the image alone.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("image", server.base() + "/media/thumb/push3.png"));
        assertEquals(160, picture(theNotification()).getWidth());
    }

    @Test
    public void aNewTokenIsLogged() throws Exception {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-42"));
        // The first log entry under the tag "Refreshed token:" must carry the token as its
        // message.
        assertEquals("token-42", ShadowLog.getLogsForTag("Refreshed token:").get(0).msg);
    }
}
