/*
 * Checks the notifications list and its detail screen. Unread rows show in blue and turn black
 * once opened, and send times appear in the default time zone. The list also has retry and empty
 * states. openNotifications launches with the LAKESIDE district and opens the list from the
 * drawer. row builds a fresh row view from the adapter and returns one of its text views.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.data.Notification;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.NotificationDetailFragment;
import com.welrivio.stayconnected.fragments.NotificationListFragment;
import com.welrivio.stayconnected.host.Host;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.junit.Test;

public class NotificationsTest extends AppScenario {
    private ListView openNotifications() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Notifications");
        return waitForScreen(NotificationListFragment.class).getView().findViewById(R.id.notification_list);
    }

    private static TextView row(ListView rows, int position, int id) {
        return rows.getAdapter().getView(position, null, rows).findViewById(id);
    }

    @Test
    public void aTappedNotificationShowsItsMessageAndTurnsRead() {
        // The default Joda zone is switched to Los Angeles so that the shown time differs from
        // UTC. It is restored in finally so later tests keep the original zone.
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("America/Los_Angeles"));
        try {
            ListView rows = openNotifications();
            assertTrue(Host.waitFor(() -> rows.getCount() == 4, 10000));
            // The second row is unread, hence its blue title.
            assertEquals("Picture day on Thursday", row(rows, 1, R.id.title).getText().toString());
            assertEquals(Color.BLUE, row(rows, 1, R.id.title).getCurrentTextColor());
            // sent yesterday at 16:00 UTC, shown in local time
            String sent = LocalDate.now(ZoneOffset.UTC).minusDays(1).atTime(16, 0).atOffset(ZoneOffset.UTC)
                    .atZoneSameInstant(ZoneId.of("America/Los_Angeles")).format(DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm a", Locale.US));
            // With the h:mm a pattern the hour has no leading zero. For example, 16:00 UTC reads
            // 9:00 AM under daylight time (UTC-7) and 8:00 AM otherwise (UTC-8).
            assertEquals(sent, row(rows, 1, R.id.date).getText().toString());

            rows.performItemClick(null, 1, 1);
            NotificationDetailFragment detail = waitForScreen(NotificationDetailFragment.class);
            // The detail page is taken from the last HTML loaded into the WebView. It holds the
            // title, the same local time and the message, in that order.
            String html = shadowOf((WebView) detail.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Picture day on Thursday<br /><i class='notification-date'>" + sent
                    + "</i><br /><p>Picture day is this Thursday. Order forms went home today.</p>"));
        } finally {
            DateTimeZone.setDefault(zone);
        }

        // Going back happens after the zone is restored, and only colors are checked from here on.
        activity.onBackPressed();
        ListView rows = waitForScreen(NotificationListFragment.class).getView().findViewById(R.id.notification_list);
        Host.settle(200);
        // the rows as the list lays them out again
        assertEquals(Color.BLACK, ((TextView) rows.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void aFailedLoadOffersRetryAndAnEmptyAnswerSaysSo() {
        // One failure makes the first load show the retry button. The empty-state view stays
        // hidden, because an error is not an empty answer.
        service.failNext("/lakeside/svc/notification/list", 1);
        ListView rows = openNotifications();
        NotificationListFragment list = (NotificationListFragment) screen();
        View retry = activity.findViewById(R.id.retry_button);
        View none = list.getView().findViewById(R.id.no_notifications);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, none.getVisibility());

        // the service answers that there are none
        list.onResponse(new Notification[0]);
        // An empty array hides the list and shows the empty-state view instead.
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // The retry reaches the service, which now answers with four notifications, so the list
        // returns and both the retry and the empty views hide.
        retry.performClick();
        assertTrue(Host.waitFor(() -> rows.getCount() == 4, 10000));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
    }
}
