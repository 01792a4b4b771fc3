/*
 * Checks the schools and topics dialogs of the settings screen: what each shows, what is saved
 * when OK is pressed, and that each save is followed by a subscription update and a new menu
 * request. changesFollowed scans only the requests made after the count taken just before OK.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;
import com.welrivio.stayconnected.service.GcmSubscriptionService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class SettingsTest extends AppScenario {
    @Test
    public void theSchoolsDialogKeepsTheMainOfficeAndSavesTheChoice() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openSetting(PreferencesFragment.SCHOOLS_PREFS_KEY);
        ListView schools = dialog().findViewById(R.id.schools_list);
        // The dialog fills asynchronously. The wait holds until all five rows are present and the
        // last one is checked, which shows the saved selection has been applied.
        assertTrue(Host.waitFor(() -> schools.getCount() == 5 && schools.isItemChecked(4), 10000));
        assertEquals(LAKESIDE, schools.getItemAtPosition(0).toString());

        ((CheckBox) dialog().findViewById(R.id.checkall)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.checkall)).setChecked(false); // unchecks all schools
        schools.performItemClick(null, 0, 0); // the main office stays checked
        schools.performItemClick(null, 2, 2); // Bayview Elementary School
        // Requests are counted just before OK, so only the save's requests are checked.
        int before = service.requests().size();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);

        List<Integer> saved = Common.getSelectedSchools().stream().map(School::getId).collect(Collectors.toList());
        // Only the office and Bayview are saved, in that order.
        assertEquals(Arrays.asList(0, 3), saved);
        // Saving a choice clears the first-run flag.
        assertFalse(Common.isFirstRun());
        // The update lists each school as an s parameter before the topics after t=, so s=0&s=3&t=
        // means exactly these two schools.
        assertTrue(Host.waitFor(() -> changesFollowed(before, "s=0&s=3&t="), 10000));
    }

    @Test
    public void theTopicsDialogSavesTheCheckedTopics() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openSetting(PreferencesFragment.SUBSCRIPTION_PREF_KEY);
        ListView topics = dialog().findViewById(R.id.topics);
        // The dialog lists the three notification_topics strings in order, and all of them start
        // checked.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.notification_topics)),
                Arrays.asList(topics.getItemAtPosition(0), topics.getItemAtPosition(1), topics.getItemAtPosition(2)));
        for (int i = 0; i < 3; i++) assertTrue(topics.isItemChecked(i));

        topics.performItemClick(null, 2, 2); // Athletics off
        int before = service.requests().size();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);

        // Only Athletics was unchecked, so the other two topics remain.
        assertEquals(new HashSet<>(Arrays.asList("Emergency", "General")), GcmSubscriptionService.getSelectedTopics());
        // The last request logged must not name Athletics.
        assertTrue(Host.waitFor(() -> changesFollowed(before, "&t=") && !service.requests().get(service.requests().size() - 1).contains("Athletics"), 10000));
    }

    /** The device registered again with the change, and the menu was fetched again. */
    private boolean changesFollowed(int before, String registration) {
        // Both conditions must hold: an update request containing the given registration part, and
        // a navigation request.
        List<String> sent = service.requests().subList(before, service.requests().size());
        return sent.stream().anyMatch(r -> r.contains("/svc/subscription/update") && r.contains(registration))
                && sent.stream().anyMatch(r -> r.contains("/svc/navigation/get"));
    }
}
