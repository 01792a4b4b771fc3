package com.welrivio.stayconnected;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welrivio.districtservice.DistrictService;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavHeader;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.VolleySingleton;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the district service and the app's process as Android would; helpers act as the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScenario {
    /**
     * These must equal the district names the service lists, because pickDistrict compares them
     * with equals.
     */
    protected static final String LAKESIDE = "Lakeside Unified School District";
    protected static final String CEDAR_VALLEY = "Cedar Valley School District";

    protected DistrictService service;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startProcess() throws Exception {
        // The service comes up before the process starts, so the app's first requests have
        // something to reach.
        service = Host.districtService();
        Host.startProcess();
    }

    /** The request queue belongs to the process, which ends with each test. */
    @After
    public void endProcess() throws Exception {
        // sInstance is private, so reflection clears it. Its worker threads are stopped, and the
        // next test builds a queue with its own process's context.
        Field instance = VolleySingleton.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) VolleySingleton.getInstance().getRequestQueue().stop();
        instance.set(null, null);
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Closes the app and starts it again, as a user who has been through the one re-selection of
     * the district that follows the notifications upgrade.
     */
    protected MainActivity relaunch() {
        // Lets pending requests finish before the activity is torn down.
        quiet();
        controller.pause().stop().destroy();
        // Marks the notifications upgrade as done, so the next launch does not ask for the
        // district again.
        Common.setIsUpdatedToV2Notifications(true);
        return launch();
    }

    /** Waits until the app has sent no request for a second. */
    protected void quiet() {
        // One-element arrays because the lambda may only capture effectively final locals.
        // Starting seen at -1 makes the first poll record a time.
        int[] seen = {-1};
        long[] since = {0};
        Host.waitFor(() -> {
            int now = service.requests().size();
            if (now != seen[0]) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // Done once the request count has not changed for 1000 ms. The 20000 ms limit ends the
            // wait even if requests keep coming, because the result is not checked.
            return System.currentTimeMillis() - since[0] > 1000;
        }, 20000);
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected <T> T waitForScreen(Class<T> type) {
        assertTrue("no " + type.getSimpleName() + " shown", Host.waitFor(() -> type.isInstance(screen()), 10000));
        return type.cast(screen());
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The picker lists the districts; taps the one with that name. */
    protected void pickDistrict(String name) {
        // Waits until the picker is shown and its list has loaded, not just until the dialog
        // exists.
        assertTrue(Host.waitFor(() -> dialog() != null && ((ListView) dialog().findViewById(R.id.district_list)).getCount() > 0, 10000));
        ListView list = dialog().findViewById(R.id.district_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((District) list.getItemAtPosition(i)).getName().equals(name)) {
                // Passes a real row view because the item listener may read it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("district not listed: " + name);
    }

    protected ExpandableListView drawer() {
        return activity.findViewById(R.id.navigation_list_view);
    }

    /** The drawer's group titles, in order. */
    protected List<String> groups() {
        ExpandableListAdapter adapter = drawer().getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) titles.add(((NavHeader) adapter.getGroup(g)).getTitle());
        return titles;
    }

    /** Taps the drawer row with that title (a header of its own, or an item inside a school's group). */
    protected void openMenuItem(String group, String title) {
        ExpandableListView drawer = drawer();
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!((NavHeader) adapter.getGroup(g)).getTitle().equals(group)) continue;
            // A null title taps the group header itself, as for "Settings".
            if (title == null) {
                click(drawer, ExpandableListView.getPackedPositionForGroup(g));
                return;
            }
            // The group is expanded first, because a child of a collapsed group has no flat list
            // position.
            drawer.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((NavigationItem) adapter.getChild(g, c)).getTitle().equals(title)) {
                    click(drawer, ExpandableListView.getPackedPositionForChild(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("not in the drawer: " + group + " / " + title);
    }

    private static void click(ExpandableListView drawer, long packedPosition) {
        // performItemClick works on flat positions, in which group and child rows are counted
        // together.
        int flat = drawer.getFlatListPosition(packedPosition);
        drawer.performItemClick(null, flat, drawer.getItemIdAtPosition(flat));
    }

    /** Opens the settings from the drawer and taps the preference with that key, as a user would. */
    protected void openSetting(String key) {
        openMenuItem("Settings", null);
        PreferencesFragment settings = waitForScreen(PreferencesFragment.class);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        Object preference = settings.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            // Matched by identity with the Preference object, not by title.
            if (rows.getItemAtPosition(i) == preference) rows.performItemClick(null, i, i);
        }
        assertTrue(Host.waitFor(() -> dialog() != null, 5000));
    }

    /** Installs an app on the device that handles the action for the data scheme. */
    protected void handle(String action, String scheme) throws Exception {
        // Registers a made-up activity with a matching intent filter, so resolving an intent for
        // the action and scheme finds it.
        ComponentName handler = new ComponentName("handler", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** A first start with the district picked: waits for its menu and first screen. */
    protected MainActivity launchWith(String district, Class<?> firstScreen) {
        launch();
        pickDistrict(district);
        // Waits for the district's first screen, then for its requests to settle, so each test
        // starts from a still app.
        waitForScreen(firstScreen);
        quiet();
        return activity;
    }
}
