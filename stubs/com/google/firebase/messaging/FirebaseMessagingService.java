/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by the registries
 * reached here). The push service delivers a message by starting the app's service with an intent
 * whose extras hold it: "from", "notification.title" and "notification.body" for the
 * notification part, and every other extra as the data payload. That start becomes a
 * RemoteMessage handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TITLE = "notification.title";
    public static final String EXTRA_BODY = "notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            RemoteMessage.Notification notification = null;
            if (extras.containsKey(EXTRA_TITLE) || extras.containsKey(EXTRA_BODY)) {
                notification = new RemoteMessage.Notification(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_BODY));
            }
            onMessageReceived(new RemoteMessage(extras.getString(EXTRA_FROM), data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
