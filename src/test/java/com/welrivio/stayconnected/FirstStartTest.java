/*
 * Checks the first launch with no district stored. The settings screen opens with the district
 * picker dialog, and picking a district sets the toolbar color, the titles, the school lists and
 * the drawer groups for it. Both tests start from launch() and wait for screens and dialogs
 * instead of assuming they are ready.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.Arrays;

import org.junit.Test;

public class FirstStartTest extends AppScenario {
    @Test
    public void withoutDistrictOpensSettingsWithThePicker() {
        launch();

        waitForScreen(PreferencesFragment.class);
        // No district is chosen before the picker is used, so the selected district is still null
        // here.
        assertNull(Common.getSelectedDistrict());
        assertNotNull(dialog());
        assertNotNull(dialog().findViewById(R.id.district_list));
    }

    @Test
    public void pickingADistrictSetsTheAppUpForIt() {
        launch();
        // The picker fills its list asynchronously. Waiting for both test districts keeps the
        // filter checks below from racing the load.
        assertTrue(Host.waitFor(() -> dialog() != null && ((ListView) dialog().findViewById(R.id.district_list)).getCount() == 2, 10000));
        ListView districts = dialog().findViewById(R.id.district_list);

        // the filter matches the state as well as the name
        ((EditText) dialog().findViewById(R.id.district_filter)).setText("ca");
        assertTrue(Host.waitFor(() -> districts.getCount() == 1, 5000));
        assertEquals(LAKESIDE, ((District) districts.getItemAtPosition(0)).getName());
        ((EditText) dialog().findViewById(R.id.district_filter)).setText("");
        // Clearing the filter must bring back both rows, so the pick below is made from the full
        // list.
        assertTrue(Host.waitFor(() -> districts.getCount() == 2, 5000));

        pickDistrict(LAKESIDE);
        waitForScreen(NewsListFragment.class);

        assertEquals(LAKESIDE, Common.getSelectedDistrict().getName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) toolbar.getBackground()).getColor());
        // The action bar title is the district name, and the subtitle shows that news from every
        // school is listed.
        assertEquals(LAKESIDE, activity.getSupportActionBar().getTitle());
        assertEquals("All News", activity.getSupportActionBar().getSubtitle());
        // The selection has one more entry than the school list, with id 0 first, and the district
        // heads the drawer before its four schools.
        assertEquals(4, Common.getAllSchools().size());
        assertEquals(0, Common.getSelectedSchools().get(0).getId());
        assertEquals(5, Common.getSelectedSchools().size());
        assertEquals(Arrays.asList(LAKESIDE, "Lakeside High School", "Bayview Elementary School", "Lakeside Middle School",
                "Harbor Point Elementary", "Settings", "Privacy Policy"), groups());
    }
}
