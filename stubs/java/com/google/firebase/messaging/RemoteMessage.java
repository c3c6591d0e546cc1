// Stand-in for Firebase's RemoteMessage: a push message read from the Bundle the host delivers; the
// sender under "from", the notification body under "gcm.notification.body", and the data payload in
// the other string entries (keys reserved by the host, "google."/"gcm." ones, left out).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isReserved(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String body = bundle.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    private static boolean isReserved(String key) {
        return key.equals("from") || key.equals("message_type") || key.equals("collapse_key")
                || key.startsWith("google.") || key.startsWith("gcm.");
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
