/*
 * Covers the school list, a school profile and a school directory. The list shows the district's
 * main office first and then the schools by name, each followed by its address. The office row
 * depends on a district request that has its own retry. In a profile, the address and the email
 * open map and mail intents, and a directory row opens the dialer. The helpers read all row texts
 * from freshly built adapter views, one text view's string, and the action and data of the next
 * activity started.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.DirectoryListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.SchoolItemDetailFragment;
import com.welrivio.stayconnected.fragments.SchoolListFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SchoolsTest extends AppScenario {
    private ListView schools() {
        return screen().getView().findViewById(R.id.school_list);
    }

    private List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Builds every row, visible or not, and appends each row's visible texts in order.
        for (int i = 0; i < list.getCount(); i++) Host.visibleTexts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Action and data URI are joined by a space, so one string compares both.
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void listsTheMainOfficeThenTheSortedSchoolsAndShowsAProfile() throws Exception {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Our Schools");
        waitForScreen(SchoolListFragment.class);
        // Five rows: the main office plus four schools.
        assertTrue(Host.waitFor(() -> schools().getCount() == 5, 10000));
        quiet();
        assertEquals(Arrays.asList(LAKESIDE, "100 Shoreline Drive", "Bayview Elementary School", "510 Bay Street",
                "Harbor Point Elementary", "75 Harbor Point Road", "Lakeside High School", "2400 Lakeview Ave",
                "Lakeside Middle School", "1800 Willow Road"), texts(schools()));

        // Position 3 is the fourth row, Lakeside High School.
        schools().performItemClick(null, 3, 3);
        View profile = waitForScreen(SchoolItemDetailFragment.class).getView();
        assertEquals("Lakeside High School", text(profile, R.id.title));
        assertEquals("2400 Lakeview Ave\nLakeside, CA  92040", text(profile, R.id.address));
        assertEquals("lhs@lakeside.example.org", text(profile, R.id.email));
        // this district shows the directory inside the profile
        assertEquals(View.GONE, profile.findViewById(R.id.directory).getVisibility());
        // The hours WebView holds the school home link, the staff entries, a dialable phone link
        // and the opening hours.
        String html = shadowOf((WebView) profile.findViewById(R.id.hours)).getLastLoadDataWithBaseURL().data;
        for (String part : new String[] {"href='" + service.baseUrl() + "/lakeside/7/home/'", "<strong>Principal</strong> : Maria Alvarez",
                "<strong>Asst. Principal</strong> : Tom Becker", "<a href='tel:(619) 555-0172'>(619) 555-0172</a> : Counseling", "7:45 AM - 2:50 PM"}) {
            assertTrue(part, html.contains(part));
        }

        handle(Intent.ACTION_VIEW, "geo");
        handle(Intent.ACTION_SENDTO, "mailto");
        profile.findViewById(R.id.address).performClick();
        // The address is URL-encoded into the geo query: the line break becomes %0A, the comma %2C
        // and each space %20, so the two spaces before 92040 give %20%20.
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=2400%20Lakeview%20Ave%0ALakeside%2C%20CA%20%2092040", started());
        profile.findViewById(R.id.email).performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:lhs@lakeside.example.org", started());
    }

    @Test
    public void theMainOfficeComesFromTheDistrictWhoseErrorOffersRetry() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // the list is shown from the cache, then from the network: both ask for the district
        service.failNext("/lakeside/svc/district/get", 2);
        openMenuItem(LAKESIDE, "Our Schools");
        waitForScreen(SchoolListFragment.class);
        quiet();
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The four schools still show, and only the office row is missing.
        assertEquals(4, schools().getCount());

        retry.performClick();
        assertTrue(Host.waitFor(() -> schools().getCount() == 5, 10000));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(LAKESIDE, ((School) schools().getItemAtPosition(0)).getName());
    }

    @Test
    public void aSchoolProfileItemOpensItsDirectoryWhoseRowsDial() throws Exception {
        // No district is stored yet. CEDAR_VALLEY is picked, and the wait holds until its school
        // group appears in the drawer.
        launch();
        pickDistrict(CEDAR_VALLEY);
        assertTrue(Host.waitFor(() -> groups().contains("Cedar Valley High School"), 10000));
        quiet();

        openMenuItem("Cedar Valley High School", "School Profile");
        View profile = waitForScreen(SchoolItemDetailFragment.class).getView();
        assertEquals("Cedar Valley High School", text(profile, R.id.title));
        // In this district the directory is a link in the profile that opens a list of its own.
        profile.findViewById(R.id.directory).performClick();
        ListView directory = waitForScreen(DirectoryListFragment.class).getView().findViewById(R.id.directory_list);
        assertEquals(Arrays.asList("Main Office", "(503) 555-0121", "Athletics", "(503) 555-0122"), texts(directory));

        handle(Intent.ACTION_DIAL, "tel");
        // Positions count rows, not texts, so position 1 is Athletics and its number is the one
        // dialed.
        directory.performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_DIAL + " tel:(503) 555-0122", started());
    }
}
