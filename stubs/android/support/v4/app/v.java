// Stand-in for the support library's NotificationCompat (shrunk name `v`): d_2 = Builder, handed
// on to android.app.Notification.Builder(Context, channelId); b_2 = BigPictureStyle, handed on
// to Notification.BigPictureStyle.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class v {

    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setLargeIcon. */
        public d_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setSmallIcon. */
        public d_2 a(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        /** setContentTitle. */
        public d_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setStyle. */
        public d_2 a(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setAutoCancel. */
        public d_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSound. */
        public d_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentIntent. */
        public d_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build. */
        public Notification b() {
            return builder.build();
        }
    }

    public static class b_2 {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** bigPicture. */
        public b_2 a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }
    }
}
