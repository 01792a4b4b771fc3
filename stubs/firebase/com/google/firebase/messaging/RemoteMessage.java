// Stand-in for Firebase Cloud Messaging (a Google service that cannot run here): not the real
// client. A message as delivered to FirebaseMessagingService: sender, data and notification part.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Only sender, data and notification; the Firebase class also has getMessageId and a Builder.
 */
public final class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    RemoteMessage(String from, Map<String, String> data, Notification notification) {
        mFrom = from;
        mData = data;
        mNotification = notification;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the message has no title and no body. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
