/*
 * Reacts to a new FCM token by clearing the stored token and starting RegistrationIntentService.
 * When a token was stored, it is passed as the "old-token" extra so the server receives both the
 * old and the new token.
 */
package com.welrivio.stayconnected.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welrivio.stayconnected.App;

public class SpInstanceIDListenerService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token) {

        Log.d(App.getTag(), "Refreshed token: " + token);

        String oldToken = GcmSubscriptionService.getGcmRegistrationId();
        GcmSubscriptionService.setGcmRegistrationId(null);

        Intent intent = new Intent(this, RegistrationIntentService.class);

        if (oldToken != null) intent.putExtra("old-token", oldToken);

        startService(intent);

    }
}
