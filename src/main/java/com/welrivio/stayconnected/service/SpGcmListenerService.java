/*
 * Turns incoming FCM messages into system notifications. Only messages whose data payload has a
 * non-empty notificationId are shown. That id is parsed as a decimal int and used twice: as the
 * notification's own id and as an extra on the MainActivity intent opened by a tap. A repeated id
 * therefore replaces the earlier notification.
 */
package com.welrivio.stayconnected.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;

public class SpGcmListenerService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        String from = message.getFrom();

        Log.d(App.getTag(), "From: " + from);

        String notificationIdText = message.getData().get("notificationId");
        if (notificationIdText != null && notificationIdText.length() > 0)
        {
            // The id is parsed in base 10; text such as "12a" throws NumberFormatException, and
            // this method does not catch it.
            int notificationId = Integer.parseInt(notificationIdText, 10);

            Log.d(App.getTag(),"notificationId: " + notificationId);

            // Title and body come from the message's notification payload, not the data map;
            // getNotification returns null for a data-only message.
            String body = message.getNotification().getBody();
            sendNotification(notificationId, message.getNotification().getTitle(), body);
        }
    }

    // Creates and displays a notification containing the received message.
    private void sendNotification(int notificationId, String title, String body)
    {
        Intent intent = new Intent(this, MainActivity.class);
        // Clears all activities on top of the activity and the activity becomes the new root
        // so the app traverses to the new activity and the nesting is avoided
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP );
        // The id is passed as a decimal string under the key notificationId, not as an int extra.
        intent.putExtra("notificationId", Integer.toString(notificationId));
        Log.e("NotificationID",""+notificationId);

        // Masked so the current time fits into an int request code
        long epoch = System.currentTimeMillis() & 0xfffffff;
        // The mask keeps the low 28 bits, so the code stays below 268,435,456 and wraps about
        // every 74.6 hours. A different code per notification keeps each PendingIntent separate,
        // so FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier one. FLAG_ONE_SHOT lets
        // each intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) epoch,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int color = ContextCompat.getColor(this, R.color.sp_primary);

        // The color tints the small icon, and setAutoCancel removes the notification once the user
        // taps it and its content intent fires.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }
}
