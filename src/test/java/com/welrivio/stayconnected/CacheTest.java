/*
 * Checks, in Robolectric scenarios, what the app serves from its response cache and from the
 * stored district. Each test starts the app through the shared scenario base with a district and a
 * start screen. It then uses the test service's queued failures and its request log to tell cached
 * data from network data. The last test checks the Gson adapter for .NET-style dates on its own,
 * without starting the app.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.NewsArticle;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;
import com.welrivio.stayconnected.service.DotNetDateTimeAdapter;
import com.welrivio.stayconnected.service.WebService;

import org.joda.time.DateTime;
import org.junit.Test;

public class CacheTest extends AppScenario {
    @Test
    public void aSecondStartShowsTheCachedMenuWithoutTheNetwork() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // Four failures cover the activity's menu request and its three retries, so after the
        // relaunch the menu can only come from what the first start cached.
        service.failNext("/lakeside/svc/navigation/get", 4);

        relaunch();

        assertTrue(Host.waitFor(() -> groups().size() == 7, 5000));
        assertEquals(LAKESIDE, groups().get(0));
        // The count is checked again after quiet(), so a later reply cannot have replaced or
        // doubled the cached groups.
        quiet();
        assertEquals(7, groups().size());
    }

    @Test
    public void aDistrictChangeDropsEveryCachedResponse() {
        launchWith(LAKESIDE, NewsListFragment.class);
        shadowOf(activity).clickMenuItem(30); // Show Archive News
        // The archive reaches the cache only after its request completes, hence the wait; the menu
        // needs no wait because the launch has already cached it.
        assertTrue(Host.waitFor(() -> Cache.get("news-archive", NewsArticle[].class) != null, 10000));
        assertNotNull(Cache.get("menu", NavigationItem[].class));

        openSetting(PreferencesFragment.DISTRICT_PREFS_KEY);
        pickDistrict(CEDAR_VALLEY);

        // Each key the web service lists is checked, with the key as the assertion message, so any
        // response left over from the old district names itself.
        for (String key : WebService.CacheKeys.getAllKeys()) assertNull(key, Cache.get(key, Object.class));
        assertTrue(Host.waitFor(() -> groups().contains("Cedar Valley High School"), 10000));
        assertEquals(CEDAR_VALLEY, Common.getSelectedDistrict().getName());
    }

    @Test
    public void theDistrictIsRefreshedFromTheListAtMostOnceADay() {
        launchWith(LAKESIDE, NewsListFragment.class);
        District changed = Common.getSelectedDistrict();
        changed.setPrimaryColor("#000000");
        // Storing a colour that differs from the list's makes a refresh visible: the next start
        // must bring back the list's #1565C0.
        Common.setSelectedDistrict(changed);

        relaunch();
        assertTrue(Host.waitFor(() -> "#1565C0".equals(Common.getSelectedDistrict().getPrimaryColor()), 10000));

        // The second relaunch falls on the same day, so the stale colour must survive and no
        // /districts/list request may appear among those made after 'before'.
        Common.setSelectedDistrict(changed);
        int before = service.requests().size();
        relaunch();
        quiet();
        assertEquals("#000000", Common.getSelectedDistrict().getPrimaryColor());
        assertTrue(service.requests().subList(before, service.requests().size()).stream().noneMatch(r -> r.startsWith("/districts/list")));
    }

    @Test
    public void aDateWithAnOffsetOrBefore1970KeepsItsMilliseconds() {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();
        // the offset a .NET service may write after the UTC milliseconds is no part of them
        assertEquals(1700000000000L, gson.fromJson("\"/Date(1700000000000+0100)/\"", DateTime.class).getMillis());
        // A negative count, here one day before 1970, must come through with its sign.
        assertEquals(-86400000L, gson.fromJson("\"/Date(-86400000)/\"", DateTime.class).getMillis());
    }
}
