package com.welrivio.stayconnected;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.welrivio.stayconnected.fragments.PreferencesFragment;

import org.junit.Test;

public class FirstStartTest extends AppScenario {
    @Test
    public void withoutDistrictOpensSettingsWithThePicker() {
        launch();

        waitForScreen(PreferencesFragment.class);
        assertNull(Common.getSelectedDistrict());
        assertNotNull(dialog());
        ListView districts = dialog().findViewById(R.id.district_list);
        assertNotNull(districts);
    }
}
