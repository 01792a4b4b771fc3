/*
 * Checks, in Robolectric scenarios, the school closings button on the news screen and the list and
 * detail screens it leads to. It also checks how a failed fetch or a district switch changes them.
 * The test service's failures, queued per path, and its request log drive the error and district
 * cases. TOMORROW is the day the closings are expected to show, in the app's date format.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.fragments.ClosingDetailFragment;
import com.welrivio.stayconnected.fragments.ClosingListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class ClosingsTest extends AppScenario {
    /**
     * Taken in UTC once, when the class loads; rows must show that same day in this pattern.
     */
    private static final String TOMORROW = LocalDate.now(ZoneOffset.UTC).plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));

    private View closingsButton() {
        return activity.findViewById(R.id.closings_button);
    }

    private static String row(ListView rows, int position, int id) {
        // Builds a fresh row view for the position through the adapter, so the row does not have
        // to be laid out on screen.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void theClosingsButtonOpensTheListAndARowItsDetails() {
        launchWith(LAKESIDE, NewsListFragment.class);
        assertEquals(View.VISIBLE, closingsButton().getVisibility());
        closingsButton().performClick();
        ListView rows = waitForScreen(ClosingListFragment.class).getView().findViewById(R.id.closings_list);
        // The list fills asynchronously, so its three rows are awaited before the subtitle and
        // rows are read.
        assertTrue(Host.waitFor(() -> rows.getCount() == 3, 10000));
        assertEquals("School Closings", activity.getSupportActionBar().getSubtitle());
        // a closing of no one school affects them all
        assertEquals("All Buildings Affected", row(rows, 0, R.id.title));
        assertEquals(TOMORROW, row(rows, 0, R.id.subTitle));

        // Position 1 is the Lakeside High School closing; the detail renders into a WebView, so
        // the test reads the HTML passed to loadDataWithBaseURL.
        rows.performItemClick(null, 1, 1);
        ClosingDetailFragment detail = waitForScreen(ClosingDetailFragment.class);
        String html = shadowOf((WebView) detail.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lakeside High School<br/><i class='notification-date'>" + TOMORROW + "</i><br />Classes start two hours late."));
    }

    @Test
    public void theButtonShowsOnlyWhileTheDistrictHasClosings() {
        // A single failure queued before launch makes the first start's closings request fail, so
        // the button stays hidden; the relaunch fetches again and shows it.
        service.failNext("/lakeside/svc/closings/get", 1);
        launchWith(LAKESIDE, NewsListFragment.class);
        assertEquals(View.GONE, closingsButton().getVisibility());

        relaunch();
        assertTrue(Host.waitFor(() -> closingsButton().getVisibility() == View.VISIBLE, 10000));

        // Cedar Valley has none
        openMenuItem("Settings", null);
        PreferencesFragment settings = waitForScreen(PreferencesFragment.class);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        // Settings rows are ListView items, so the district preference is matched by identity and
        // clicked through the list.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) == settings.findPreference(PreferencesFragment.DISTRICT_PREFS_KEY)) rows.performItemClick(null, i, i);
        }
        pickDistrict(CEDAR_VALLEY);
        quiet();
        assertEquals(View.GONE, closingsButton().getVisibility());
        // The request to the Cedar Valley path shows that the hidden button follows a fresh fetch
        // for the new district, not the Lakeside state.
        assertTrue(service.requests().contains("/cedarvalley/svc/closings/get"));
    }

    @Test
    public void aFailedListOffersRetry() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // The failure is queued after launch, so the launch's own closings fetch succeeds and the
        // button is there to click.
        service.failNext("/lakeside/svc/closings/get", 1);
        closingsButton().performClick();
        ListView rows = waitForScreen(ClosingListFragment.class).getView().findViewById(R.id.closings_list);
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        // On failure the list stays empty while Retry shows; a successful retry must fill three
        // rows and hide the button again.
        assertEquals(0, rows.getCount());

        retry.performClick();
        assertTrue(Host.waitFor(() -> rows.getCount() == 3, 10000));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
