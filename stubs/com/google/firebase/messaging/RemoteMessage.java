// Stand-in for Firebase Messaging's RemoteMessage, read from a delivered intent's extras: the
// sender (extra "from"), the data (the other string extras, without "google."/"gcm." keys) and the
// notification (extras "gcm.notification.title"/"gcm.notification.body"), null when the message
// carries none.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, value);
            }
        }
        boolean hasNotification = extras.containsKey("gcm.notification.title")
                || extras.containsKey("gcm.notification.body");
        notification = hasNotification ? new Notification(extras.getString("gcm.notification.body")) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
