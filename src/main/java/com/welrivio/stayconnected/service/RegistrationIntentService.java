/*
 * Runs on the IntentService worker thread and reports to the server this device's FCM token, the
 * token it replaces, the selected schools and the selected topics. If a token is already stored in
 * preferences it is reused. Otherwise Firebase is asked for one, and the success callback stores
 * it and sends the report. After a successful server reply it sends GCMRegistrationComplete as a
 * local broadcast; errors are only logged.
 */
package com.welrivio.stayconnected.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.UpdateSubscriptionResponse;

public class RegistrationIntentService extends IntentService
{
    public static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService()
    {
        super(App.getTag());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        Log.d(App.getTag(), TAG + ".onHandleIntent");
        try
        {
            // The lock covers reading the tokens and starting the request; the Firebase success
            // listener runs later, outside the lock.
            synchronized (TAG)
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = sharedPreferences.edit();

                final String oldToken;

                // Stored registration id; the old token (if there was one) comes from the caller i.e. SpInstanceIDListenerService.onNewToken()
                String previousRegistrationToken = GcmSubscriptionService.getGcmRegistrationId();
                if (intent.getExtras() != null) {
                    // SpInstanceIDListenerService passes the previous token under "old-token";
                    // when it is missing, an empty string is sent as the o parameter.
                    oldToken = intent.getExtras().getString("old-token", "");
                    Log.e(App.getTag(), "Old Token " + oldToken);
                }
                else
                {
                    oldToken = "";
                }

                // SpInstanceIDListenerService clears the stored token before starting this
                // service, so a token refresh takes this branch and fetches the new token from
                // Firebase.
                if (previousRegistrationToken == null) {
                    // Get registration id from FCM server and, if possible, send the old token as well
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String registrationToken = instanceIdResult.getToken();
                            GcmSubscriptionService.setGcmRegistrationId(registrationToken);
                            editor.apply();

                            updateSubs(registrationToken, oldToken);
                        }
                    });
                }
                else
                {
                    updateSubs(previousRegistrationToken, oldToken);
                }
            }
        }
        catch (Exception e)
        {
            // Clearing the stored token makes the next run request a fresh one from Firebase
            // instead of reusing the old one.
            GcmSubscriptionService.setGcmRegistrationId(null);
            e.printStackTrace();
        }
    }

    /**
     * Sends the subscription update with the project_id string resource. The callback returns null
     * views because a service has no UI, so WebService skips the visibility changes and does not
     * wire up a retry button.
     */
    private void updateSubs(String registrationToken, String oldToken)
    {
        String project_id = getResources().getString(R.string.project_id);

        WebService.updateSubscriptions(new IWebServiceCallback<UpdateSubscriptionResponse>() {
            @Override
            public void onResponse(UpdateSubscriptionResponse response)
            {

                // Only receivers in this process that registered with LocalBroadcastManager for
                // this action get the broadcast.
                Intent registrationComplete = new Intent(Common.PreferenceKeys.GCMRegistrationComplete);
                LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
            }
            @Override
            public void onErrorResponse()
            {
                // A failed update is only logged here; nothing schedules another attempt.
                Log.d(App.getTag(), "onErrorResponse()");
            }
            @Override public ProgressBar getProgressbar() { return null; }
            @Override public Button getRetryButton() { return null; }
        }, registrationToken, oldToken, project_id);
    }
}
