// Stand-in for Firebase Cloud Messaging (a Google service that cannot run here): not the real
// client. What the push service would deliver comes as intents started on this service:
// - ACTION_MESSAGING_EVENT with string extras "from", "title", "body" and any other extras as the
//   message data → onMessageReceived;
// - ACTION_NEW_TOKEN with the string extra "token" → onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks onDeletedMessages, onMessageSent and onSendError, which the Firebase service offers for
 * overriding.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals("from") && !key.equals("title") && !key.equals("body")) data.put(key, String.valueOf(extras.get(key)));
            }
            String title = extras.getString("title");
            String body = extras.getString("body");
            RemoteMessage.Notification notification = title == null && body == null ? null : new RemoteMessage.Notification(title, body);
            onMessageReceived(new RemoteMessage(extras.getString("from"), data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
