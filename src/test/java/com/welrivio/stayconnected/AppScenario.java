package com.welrivio.stayconnected;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.widget.ListView;

import com.welrivio.districtservice.DistrictService;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.VolleySingleton;
import com.welrivio.stayconnected.host.Host;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the district service and the app's process as Android would; helpers act as the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScenario {
    protected static final String LAKESIDE = "Lakeside Unified School District";
    protected static final String CEDAR_VALLEY = "Cedar Valley School District";

    protected DistrictService service;
    protected MainActivity activity;

    @Before
    public void startProcess() throws Exception {
        service = Host.districtService();
        Host.startProcess();
    }

    /** The request queue belongs to the process, which ends with each test. */
    @After
    public void endProcess() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) VolleySingleton.getInstance().getRequestQueue().stop();
        instance.set(null, null);
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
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
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The picker lists the districts; taps the one with that name. */
    protected void pickDistrict(String name) {
        assertTrue(Host.waitFor(() -> dialog() != null && ((ListView) dialog().findViewById(R.id.district_list)).getCount() > 0, 10000));
        ListView list = dialog().findViewById(R.id.district_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((District) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("district not listed: " + name);
    }

    /** A first start with the district picked: waits for its menu and first screen. */
    protected MainActivity launchWith(String district, Class<?> firstScreen) {
        launch();
        pickDistrict(district);
        waitForScreen(firstScreen);
        return activity;
    }
}
