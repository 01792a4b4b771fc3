/*
 * Drives push messages through the app's messaging service and taps on the notifications it posts.
 * deliver builds the intent a push delivery would bring, runs it through a service built by
 * Robolectric, and returns the notification posted under the message id. tap fires that
 * notification's pending intent and returns the activity intent it started. The tests hand that
 * intent either to the running activity or to a new one.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.fragments.EventsListFragment;
import com.welrivio.stayconnected.fragments.NotificationDetailFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.host.Host;
import com.welrivio.stayconnected.service.SpGcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessageTest extends AppScenario {
    @Test
    public void aPushMessageIsPostedAndItsTapShowsTheNotification() throws Exception {
        launchWith(LAKESIDE, NewsListFragment.class);
        Notification posted = deliver("502", "Early dismissal", "Schools close at noon today.");
        assertEquals("Early dismissal", shadowOf(posted).getContentTitle());
        assertEquals("Schools close at noon today.", shadowOf(posted).getContentText());

        // Requests are counted from here, so the detail fetch for 502 is looked for only among
        // those the tap caused.
        int before = service.requests().size();
        controller.newIntent(tap(posted)); // MainActivity is singleTop and on top

        waitForScreen(NotificationDetailFragment.class);
        // Showing the detail is expected to mark notification 502 as read.
        assertTrue(Host.waitFor(() -> Common.getNotificationRead(502), 5000));
        assertTrue(service.requests().subList(before, service.requests().size()).contains("/lakeside/svc/notification/get/502"));
    }

    @Test
    public void aTapThatStartsTheAppShowsTheNotificationOnce() throws Exception {
        launchWith(LAKESIDE, NewsListFragment.class);
        Intent tap = tap(deliver("503", "Picture day", "Bring your smile."));
        quiet();
        // The activity is torn down so that the tap starts a new one, as it would when the app is
        // not running.
        controller.pause().stop().destroy();

        // setup() takes the new activity through create, start and resume with the tap intent.
        controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        activity = controller.get();

        waitForScreen(NotificationDetailFragment.class);
        quiet();
        // Moving to another screen checks that the start intent is handled once. After the settle,
        // the events list must still be showing and not be replaced by the notification detail
        // again.
        openMenuItem(LAKESIDE, "District Events");
        waitForScreen(EventsListFragment.class);
        Host.settle(500);
        assertTrue(screen() instanceof EventsListFragment);
    }

    /** What the push service does with a message for this device. */
    private Notification deliver(String id, String title, String body) {
        Intent message = new Intent(activity, SpGcmListenerService.class)
                .setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "/topics/Emergency")
                .putExtra("notificationId", id)
                .putExtra("title", title)
                .putExtra("body", body);
        Robolectric.buildService(SpGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the message id parsed as an int, so ids must be numeric
        // strings; "502" finds notification 502.
        return shadowOf(manager).getNotification(Integer.parseInt(id));
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the content intent starts an activity that the application shadow records, and
        // it must target MainActivity.
        notification.contentIntent.send();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
