/*
 * Exercises the navigation drawer: its per-school groups with one expanded at a time, opening
 * screens from it, and the fallback when the menu request fails or comes back empty. The failure
 * tests prime the fake service with failNext or answerNext and note how many requests were already
 * logged. They then count only the navigation requests made after that point.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.welrivio.stayconnected.data.NavHeader;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.fragments.EventsListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;
import com.welrivio.stayconnected.service.WebService;

import java.util.Collections;

import org.junit.Test;

public class NavigationDrawerTest extends AppScenario {
    @Test
    public void groupsTheMenuPerSchoolWithOneGroupOpen() {
        launchWith(LAKESIDE, NewsListFragment.class);
        ExpandableListView drawer = drawer();

        // each item sits in its school's group; settings and privacy are headers of their own
        NavHeader highSchool = (NavHeader) drawer.getExpandableListAdapter().getGroup(1);
        // Group 1 is the first school group after the district's own group, and every child in it
        // must carry the same school id, 7.
        assertEquals(7, highSchool.getSchoolId());
        for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(1); c++) {
            assertEquals(7, ((NavigationItem) drawer.getExpandableListAdapter().getChild(1, c)).getSchoolId());
        }
        // Group 5 follows the district group and the four school groups. It holds the settings
        // item itself and has no children.
        NavHeader settings = (NavHeader) drawer.getExpandableListAdapter().getGroup(5);
        assertEquals(NavigationItem.NavigationItemType.NAV_SETTINGS, settings.getItem().getType());
        assertEquals(0, drawer.getExpandableListAdapter().getChildrenCount(5));

        // Only one group stays open. Expanding group 2 is expected to collapse group 0, which was
        // open after launch.
        assertTrue(drawer.isGroupExpanded(0));
        drawer.expandGroup(2);
        assertTrue(drawer.isGroupExpanded(2));
        assertFalse(drawer.isGroupExpanded(0));

        openMenuItem("Lakeside High School", "Events");
        assertEquals("Lakeside High School Events", waitForScreen(EventsListFragment.class).getTitle());

        openMenuItem("Settings", null);
        waitForScreen(PreferencesFragment.class);
    }

    @Test
    public void withoutAMenuRetriesThreeTimesThenOffersSettingsAlone() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // Clearing every cached service entry makes the relaunch fetch the menu from the network
        // instead of showing a stored copy.
        Cache.deleteAll(WebService.CacheKeys.getAllKeys());
        // Four failures in a row cover a first attempt plus three retries, which gives the count
        // of 4 checked below.
        service.failNext("/lakeside/svc/navigation/get", 4);
        // Requests logged so far are skipped so that only those of the relaunch are counted.
        int before = service.requests().size();

        relaunch();

        assertTrue(Host.waitFor(() -> groups().equals(Collections.singletonList("Settings")), 10000));
        quiet();
        assertEquals(4, service.requests().subList(before, service.requests().size()).stream()
                .filter(r -> r.contains("/svc/navigation/get")).count());
        openMenuItem("Settings", null);
        waitForScreen(PreferencesFragment.class);
    }

    @Test
    public void anEmptyMenuIsRetriedAsAFailedOneIs() {
        launch();
        // Twenty empty answers are more than the retries can use. A count below 20 therefore shows
        // that the retries stopped on their own, rather than running out of primed answers.
        service.answerNext("/lakeside/svc/navigation/get", 20, "[]");
        int before = service.requests().size();

        // The district is picked only after priming, so its menu load meets the empty answers.
        pickDistrict(LAKESIDE);

        assertTrue(Host.waitFor(() -> groups().equals(Collections.singletonList("Settings")), 10000));
        quiet();
        assertEquals(Collections.singletonList("Settings"), groups());
        // the retries end: the empty answers are not all used up
        assertTrue(service.requests().subList(before, service.requests().size()).stream()
                .filter(r -> r.contains("/svc/navigation/get")).count() < 20);
    }
}
