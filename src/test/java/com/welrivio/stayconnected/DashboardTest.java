/*
 * Checks, in Robolectric scenarios, the dashboard grid shown as the start screen for Cedar Valley.
 * On a first run it passes through the school selection dialog. After that the grid lists district
 * tiles, then a header with tiles for each selected school, then a last section holding Settings
 * and Privacy Policy. cells() flattens the grid into strings so whole layouts compare as lists,
 * and selectSchools drives the dialog. Together they check that a school change refetches the
 * grid, that taps open screens and toggle the action bar, and that a saved menu is shown with
 * Retry when the network fails.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.DashboardFragment;
import com.welrivio.stayconnected.fragments.NotificationListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DashboardTest extends AppScenario {
    /** Cedar Valley picked, then the app started again: the dashboard's first run opens the school selection. */
    private void firstRun() {
        launchWith(CEDAR_VALLEY, PreferencesFragment.class);
        relaunch();
    }

    /** In the school selection: taps the school's row (if one is named), then OK, then Back to the dashboard. */
    private void selectSchools(String toggled) {
        // The dialog and its four schools appear asynchronously, so both are awaited; with toggled
        // null no row is tapped and the selection stays as it is.
        assertTrue(Host.waitFor(() -> dialog() != null && ((ListView) dialog().findViewById(R.id.schools_list)).getCount() == 4, 10000));
        ListView schools = dialog().findViewById(R.id.schools_list);
        for (int i = 0; i < schools.getCount(); i++) {
            if (((School) schools.getItemAtPosition(i)).getName().equals(toggled)) schools.performItemClick(null, i, i);
        }
        // button1 is the dialog's positive button; the pause gives the choice time to apply before
        // Back returns to the dashboard.
        dialog().findViewById(android.R.id.button1).performClick();
        Host.settle(300);
        activity.onBackPressed();
        waitForScreen(DashboardFragment.class);
    }

    private RecyclerView grid() {
        return screen().getView().findViewById(R.id.dashboard);
    }

    /** What each grid position shows: a tile's title, or "#" and a header's text ("#image" for the image). */
    private List<String> cells() {
        RecyclerView.Adapter adapter = grid().getAdapter();
        List<String> cells = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // Holders are created and bound straight through the adapter, so every position is
            // read even if the grid has not laid it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid(), adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            List<String> texts = new ArrayList<>();
            Host.visibleTexts(holder.itemView, texts);
            View image = holder.itemView.findViewById(R.id.dashboard_section_header_image);
            // A view without the header image is a tile and gives its first visible text. A header
            // whose image is visible gives #image. Any other header gives # followed by its joined
            // texts, so an empty header becomes just #.
            cells.add(image == null ? texts.get(0) : image.getVisibility() == View.VISIBLE ? "#image" : "#" + String.join("", texts));
        }
        return cells;
    }

    @Test
    public void theDashboardShowsTheMenuPerSchoolAndATapOpensTheItem() {
        firstRun();
        waitForScreen(PreferencesFragment.class);
        assertTrue(activity.getSupportActionBar().isShowing());
        selectSchools(null);
        assertFalse(activity.getSupportActionBar().isShowing());
        // 21 cells: the image header and seven district tiles, then three school sections, then an
        // empty header before Settings and Privacy Policy.
        assertEquals(Arrays.asList("#image", "District News", "District Events", "Staff Directory", "Our Schools", "Alerts", "Enrollment", "Departments",
                "#Cedar Valley High School", "News", "Events", "School Profile", "#Maple Creek Middle School", "News", "Events",
                "#Pine Ridge Elementary", "News", "Events", "#", "Settings", "Privacy Policy"), cells());

        // Position 5 is the Alerts tile, which opens the notification list; the action bar shows
        // there and hides again once back on the dashboard.
        grid().findViewHolderForAdapterPosition(5).itemView.performClick();
        waitForScreen(NotificationListFragment.class);
        assertTrue(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        waitForScreen(DashboardFragment.class);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void aChangeOfSchoolsRefetchesTheDashboardShown() {
        firstRun();
        selectSchools("Maple Creek Middle School");
        // Tapping Maple Creek in the dialog deselects it, so its header disappears while Pine
        // Ridge's stays.
        assertFalse(cells().contains("#Maple Creek Middle School"));
        assertTrue(cells().contains("#Pine Ridge Elementary"));

        // the next start's dashboard takes the next change (the closed one's must not)
        relaunch();
        waitForScreen(DashboardFragment.class);
        // Settings sits second from the end. Scrolling first is needed because
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder.
        int settings = grid().getAdapter().getItemCount() - 2;
        grid().scrollToPosition(settings);
        Host.settle(300);
        grid().findViewHolderForAdapterPosition(settings).itemView.performClick();
        PreferencesFragment preferences = waitForScreen(PreferencesFragment.class);
        ListView rows = preferences.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) == preferences.findPreference(PreferencesFragment.SCHOOLS_PREFS_KEY)) rows.performItemClick(null, i, i);
        }
        // Tapping Maple Creek again selects it, so the new start's grid must show its header
        // again.
        selectSchools("Maple Creek Middle School");
        assertTrue(cells().contains("#Maple Creek Middle School"));
    }

    @Test
    public void withoutTheNetworkTheDashboardShowsTheSavedMenuAndOffersRetry() {
        firstRun();
        selectSchools(null);
        // the activity's menu request and its 3 retries, and the dashboard's
        service.failNext("/cedarvalley/svc/navigation/get", 5);
        int before = service.requests().size();
        relaunch();
        waitForScreen(DashboardFragment.class);
        quiet();
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The saved menu still fills all 21 cells of the first run while Retry shows.
        assertEquals(21, grid().getAdapter().getItemCount());

        retry.performClick();
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.GONE, 10000));
        quiet();
        assertEquals(View.GONE, retry.getVisibility());
        // Six menu requests since the relaunch: the five queued failures plus the one made by
        // Retry.
        assertEquals(6, service.requests().subList(before, service.requests().size()).stream().filter(r -> r.contains("/svc/navigation/get")).count());
    }
}
