// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): built from
// a Bundle of strings; "gcm.notification.title" and "gcm.notification.body" make the
// notification part, every other entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the two notification keys are kept out of data, and the SDK's other accessors such as
 * getFrom and getMessageId are absent.
 */
public class RemoteMessage {
    private static final String TITLE = "gcm.notification.title", BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet())
            if (!key.equals(TITLE) && !key.equals(BODY)) data.put(key, bundle.getString(key));
        notification = bundle.containsKey(TITLE) || bundle.containsKey(BODY)
                ? new Notification(bundle.getString(TITLE), bundle.getString(BODY)) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
