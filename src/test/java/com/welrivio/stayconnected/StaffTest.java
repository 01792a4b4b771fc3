/*
 * Robolectric tests of the staff directory screen, run through the AppScenario helpers against a
 * local service whose request log and failure injection the tests inspect. Each test first calls
 * openStaff, then drives the list through the private helpers. filter and pickSchool wait a fixed
 * 200 ms after acting, so later list reads see the applied filter. tap reads and consumes the next
 * started activity, which keeps each assertion tied to the click just made.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.StaffItemDetailFragmentV2;
import com.welrivio.stayconnected.fragments.StaffListFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StaffTest extends AppScenario {
    /**
     * Each test starts here: launch on LAKESIDE at the news list, go through the side menu, and
     * block until the staff list fragment is current.
     */
    private void openStaff() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Staff Directory");
        waitForScreen(StaffListFragment.class);
        quiet();
    }

    /**
     * Looked up anew on each call, so it always reads the list of whatever fragment screen()
     * currently returns.
     */
    private ListView staff() {
        return screen().getView().findViewById(R.id.staff_list);
    }

    /**
     * Adapter items are read in order through toString, so assertions check both which rows are
     * shown and their order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < staff().getCount(); i++) names.add(staff().getItemAtPosition(i).toString());
        return names;
    }

    /**
     * Typing replaces the whole filter text, and an empty string clears the filter.
     */
    private void filter(String text) {
        ((EditText) screen().getView().findViewById(R.id.staff_filter)).setText(text);
        Host.settle(200);
    }

    /**
     * Opens the school picker through menu item id 20. It asserts the row label before clicking,
     * so a changed school order fails here and not later at the names check.
     */
    private void pickSchool(int row, String name) {
        shadowOf(activity).clickMenuItem(20);
        ListView rows = ((AlertDialog) dialog()).getListView();
        assertEquals(name, rows.getItemAtPosition(row));
        rows.performItemClick(null, row, row);
        Host.settle(200);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap sees only what its own
     * click started. When nothing was started, the result is null.
     */
    private String tap(ListView rows, int i) {
        rows.performItemClick(null, i, i);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getData();
    }

    @Test
    public void findsAPersonByNameAndTheirDetailRowsStartIntents() throws Exception {
        openStaff();
        // 10 rows unfiltered; "ALVA" matching "Maria Alvarez" shows the name filter ignores case
        // and matches inside names.
        assertEquals(10, staff().getCount());
        filter("ALVA");
        assertEquals(Arrays.asList("Maria Alvarez"), names());

        staff().performItemClick(null, 0, 0);
        View detail = waitForScreen(StaffItemDetailFragmentV2.class).getView();
        ListView rows = detail.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        // Each row view is built straight from the adapter and its visible texts are flattened
        // into one list, in row order.
        for (int i = 0; i < rows.getCount(); i++) Host.visibleTexts(rows.getAdapter().getView(i, null, rows), texts);
        assertEquals(Arrays.asList("Maria Alvarez", "Principal", "Lakeside High School", "malvarez@lakeside.example.org",
                "(619) 555-0170", service.baseUrl() + "/lakeside/pages/lunch.html"), texts);
        // Adapter position 5 holds the WebView that shows the profile text as HTML.
        WebView profile = rows.getAdapter().getView(5, null, rows).findViewById(R.id.webView);
        assertTrue(shadowOf(profile).getLastLoadDataWithBaseURL().data.contains("Maria Alvarez is our principal."));

        // the photo, asked for at 270 wide, and its blurred copy behind it
        ImageView photo = detail.findViewById(R.id.profile_image);
        ImageView backdrop = detail.findViewById(R.id.profile_image_blur);
        // Images load asynchronously, so this waits up to 10 s for the blurred copy before
        // checking the logged request for width 270.
        assertTrue(Host.waitFor(() -> backdrop.getDrawable() != null, 10000));
        assertTrue(service.requests().contains("/lakeside/images/staff-2.png?width=270"));
        Bitmap sharp = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        Bitmap blurred = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
        assertEquals(sharp.getWidth(), blurred.getWidth());
        assertNotSame(sharp, blurred);

        handle(Intent.ACTION_SENDTO, "mailto");
        handle(Intent.ACTION_DIAL, "tel");
        handle(Intent.ACTION_VIEW, "http");
        // Row 1 (the title) starts nothing. Rows 2 to 4 give mailto, tel and a view of the page
        // URL.
        assertNull(tap(rows, 1));
        assertEquals(Intent.ACTION_SENDTO + " mailto:malvarez@lakeside.example.org", tap(rows, 2));
        assertEquals(Intent.ACTION_DIAL + " tel:(619) 555-0170", tap(rows, 3));
        assertEquals(Intent.ACTION_VIEW + " " + service.baseUrl() + "/lakeside/pages/lunch.html", tap(rows, 4));
    }

    @Test
    public void theSchoolFilterOffersAllSchoolsTheDistrictAndEachSchool() {
        openStaff();
        // Row 1 of the picker is the district itself, which leaves one staff member.
        pickSchool(1, "District");
        assertEquals(Arrays.asList("Dana Whitfield"), names());

        pickSchool(3, "Bayview Elementary School");
        assertEquals(Arrays.asList("Lena Fischer", "Jamal Carter", "Hannah Kim"), names());
        // The action bar subtitle follows the chosen school.
        assertEquals("Bayview Elementary School Staff", activity.getSupportActionBar().getSubtitle());
        filter("kim");
        assertEquals(Arrays.asList("Hannah Kim"), names());

        // Going back to All Schools keeps the "kim" text filter, so one name remains. Clearing the
        // filter restores all 10 rows and the "All Staff" subtitle.
        pickSchool(0, "All Schools");
        assertEquals(Arrays.asList("Hannah Kim"), names());
        filter("");
        assertEquals(10, staff().getCount());
        assertEquals("All Staff", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void anErrorShowsRetryWhichLoadsTheStaff() {
        // Only the first staff list request fails, so the screen opens with retry visible and the
        // retry's own request succeeds.
        service.failNext("/lakeside/svc/staff/list", 1);
        openStaff();
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        // Waits up to 10 s for the reload to fill all 10 rows; the retry button must then be gone.
        assertTrue(Host.waitFor(() -> staff().getCount() == 10, 10000));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
