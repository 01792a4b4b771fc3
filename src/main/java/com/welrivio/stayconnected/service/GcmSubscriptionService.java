/*
 * Keeps the device's notification settings in default shared preferences. These are the chosen
 * topic set, seeded from a string-array resource the first time it is read, and the FCM
 * registration token, stored through Common. unsubscribeAll deletes the Firebase instance ID,
 * which drops all topic subscriptions tied to it, and then stores the token that getToken returns
 * next.
 */
package com.welrivio.stayconnected.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmSubscriptionService
{
    public static String TAG = "GcmSubscriptionService";
    public static String TOPICS_PREF_KEY = "TOPICS";

    public static Set<String> getSelectedTopics()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        // A null default tells a set that was never saved apart from one saved empty, so a user
        // who cleared every topic is not reseeded with the defaults.
        Set<String> topics = settings.getStringSet(TOPICS_PREF_KEY, null);

        if (topics == null) // topics list has never been created, let's make it
        {
            topics = new HashSet<>();
            for(String topic : App.getAppContext().getResources().getStringArray(R.array.notification_topics))
                topics.add(topic);

            saveSelectedTopics(topics);
        }

        // Android says the instance from getStringSet must not be modified, so callers should copy
        // it before changing it.
        return topics;
    }

    public static void saveSelectedTopics(Set<String> topics)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(TOPICS_PREF_KEY, topics);
        // apply writes to disk in the background, while reads through SharedPreferences see the
        // new set at once.
        editor.apply();
    }

    public static void setGcmRegistrationId(String gcmid)
    {
        Common.savePreference(Common.PreferenceKeys.GCMRegistrationId, gcmid);
    }

    public static String getGcmRegistrationId()
    {
        // Returns null when no token is stored; RegistrationIntentService treats null as a reason
        // to ask Firebase for a new token.
        return Common.readPreference(Common.PreferenceKeys.GCMRegistrationId, null);
    }

    //Unsubscribes this device from all Firebase topics by deleting its instance ID
    public static void unsubscribeAll()
    {
        // Delete instanceID and store the new token
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        Log.d(App.getTag(), "instanceId : " + (instanceId == null ? " is null " : " is not null "));
        if (instanceId != null)
        {
            Log.d(App.getTag(),"old instanceId : " + instanceId.getToken());
            try {
                // deleteInstanceId is a blocking network call, so unsubscribeAll must not run on
                // the main thread.
                FirebaseInstanceId.getInstance().deleteInstanceId();
                String newInstanceId = FirebaseInstanceId.getInstance().getToken();
                setGcmRegistrationId(newInstanceId);
                Log.d(App.getTag(),"new instanceId : " + newInstanceId);
                Log.d(App.getTag(),"Deleted instanceId");
            }
            catch (IOException e) {
                // On IOException the stored token is left as it was.
                e.printStackTrace();
            }
        }

    }
}
