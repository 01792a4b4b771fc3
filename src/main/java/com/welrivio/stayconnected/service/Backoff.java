/*
 * Schedules a one-time alarm that fires the given PendingIntent after a delay that doubles with
 * each retry from a 400 ms base, and gives up after 20 retries.
 */
package com.welrivio.stayconnected.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.welrivio.stayconnected.App;

public class Backoff
{
    private static String TAG = App.getTag();
    private static long INITIAL_RETRY_TIME = 400;
    private static int MAX_RETRIES = 20;

    public static void schedule(Context context, PendingIntent retryIntent, int retryCount)
    {
        if (retryCount <= MAX_RETRIES)
        {
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // The delay is 400 ms times 2 to the power retryCount: retry 0 waits 400 ms, retry 3
            // waits 3200 ms, and retry 20 waits 419,430,400 ms, about 4.9 days.
            long delayMultiplier = 1L << retryCount;
            long delayTime = delayMultiplier * INITIAL_RETRY_TIME;

            long currentTime = SystemClock.elapsedRealtime();
            long tryTime = currentTime + delayTime;

            Log.d(TAG, "Scheduling a retry in " + delayTime + " ms from now");
            // ELAPSED_REALTIME counts time spent asleep but does not wake the device, so the
            // intent fires at the next wake after tryTime.
            am.set(AlarmManager.ELAPSED_REALTIME, tryTime, retryIntent);
        }
        else
        {
            Log.d(TAG, "Too many retries, no more.");
        }
    }
}
