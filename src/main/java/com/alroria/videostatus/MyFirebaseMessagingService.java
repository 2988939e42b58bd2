/*
 * Turns each incoming FCM message into a single notification. The picture comes from the URL in
 * the "image" data key, or the launcher icon when that can't be downloaded or decoded, and the
 * notification body becomes the title. Tapping it opens SplashActivity. Every notification uses id
 * 0, so a new one replaces the previous one. A refreshed token is only logged.
 */
package com.alroria.videostatus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alroria.videostatus.Activity.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only logged here; nothing in this class sends it anywhere.
        Log.e("Refreshed token:", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("FCM Service", "From: " + remoteMessage.getFrom());

        // A data-only push has no notification part; it is shown with its picture and no text.
        Log.d("FCM Service", "Notification Message Body: " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));

        // Show the notification with the image from the data payload, or the app icon if it can't be loaded.
        Bitmap bitmap = downloadBitmap(remoteMessage.getData().get("image"));
        // Null for a data-only push, which gives a notification with no title.
        String message = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;


        // The download runs synchronously in this callback, so the notification waits until it
        // finishes or fails.
        if (bitmap != null) {
            showNotification(message, bitmap);
        } else {

            showNotification(message, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        }


    }

    private void showNotification(String message, Bitmap picture) {

        Intent intent = new Intent(this, SplashActivity.class);

        // CLEAR_TOP brings an existing SplashActivity to the front and removes the activities
        // above it, instead of adding another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notilarge);//App icon

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(largeIconBitmap)
                        .setSmallIcon(R.drawable.noti_icon_small)
                        .setContentTitle(message)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(picture))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one before it.
        mNotificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null on any failure, including a missing "image" key, which makes the URL
     * constructor throw. decodeStream also returns null for data it can't decode, and the
     * connection is closed in every case.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            URL urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


}
