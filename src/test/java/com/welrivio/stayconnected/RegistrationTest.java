/*
 * Checks how the device registers with the district service for push. It covers the schools and
 * topics sent after a district is picked, a new push token taking over the old token's
 * subscriptions, a district change registering with a fresh token, and the analytics user
 * property. The fake service keeps subscriptions by token. Each test therefore reads the current
 * token from GcmSubscriptionService and looks up what the service stored under it.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.welrivio.districtservice.Subscription;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.host.Host;
import com.welrivio.stayconnected.service.GcmSubscriptionService;
import com.welrivio.stayconnected.service.SpInstanceIDListenerService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppScenario {
    @Test
    public void aPickedDistrictRegistersTheDeviceForItsSchoolsAndTopics() {
        launchWith(LAKESIDE, NewsListFragment.class);

        String token = GcmSubscriptionService.getGcmRegistrationId();
        Subscription subscription = service.subscriptions().get(token);
        // All five selected school ids are subscribed, id 0 included, and all three topics are on
        // by default.
        assertEquals(new HashSet<>(Arrays.asList(0, 3, 5, 7, 12)), subscription.schools);
        assertEquals(new HashSet<>(Arrays.asList("Emergency", "General", "Athletics")), subscription.topics);
        assertEquals("Notification Subscription Update Complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewTokenTakesOverTheOldOnesSubscriptions() throws Exception {
        launchWith(LAKESIDE, NewsListFragment.class);
        String old = GcmSubscriptionService.getGcmRegistrationId();

        // the push service replaces the device's token and tells the app
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // After deleteInstanceId the next getToken yields a new token, which is handed to the
        // listener service as the new-token extra.
        String fresh = FirebaseInstanceId.getInstance().getToken();
        Intent newToken = new Intent(activity, SpInstanceIDListenerService.class)
                .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", fresh);
        Robolectric.buildService(SpInstanceIDListenerService.class, newToken).create().startCommand(0, 1);

        // The update is asynchronous, so the test waits for the fake service to hold the fresh
        // token.
        assertTrue(Host.waitFor(() -> service.subscriptions().containsKey(fresh), 10000));
        assertEquals(fresh, GcmSubscriptionService.getGcmRegistrationId());
        assertFalse(service.subscriptions().containsKey(old));
        // The update carries the new token as r and the old one as o. The trailing & makes sure
        // the whole old token matched and not just a prefix of it.
        assertTrue(service.requests().stream().anyMatch(r -> r.contains("r=" + fresh) && r.contains("&o=" + old + "&")));
    }

    @Test
    public void aDistrictChangeRegistersWithANewToken() {
        launchWith(LAKESIDE, NewsListFragment.class);
        String old = GcmSubscriptionService.getGcmRegistrationId();

        int before = service.requests().size();
        // The district preference opens the picker again, and requests for CEDAR_VALLEY then go
        // under its own path.
        openSetting(PreferencesFragment.DISTRICT_PREFS_KEY);
        pickDistrict(CEDAR_VALLEY);

        assertTrue(Host.waitFor(() -> service.requests().subList(before, service.requests().size()).stream()
                .anyMatch(r -> r.startsWith("/cedarvalley/svc/subscription/update") && r.contains("&o=" + old + "&")), 10000));
        String fresh = GcmSubscriptionService.getGcmRegistrationId();
        // A district change must not reuse the old token.
        assertNotEquals(old, fresh);
        assertTrue(service.requests().stream()
                .anyMatch(r -> r.startsWith("/cedarvalley/svc/subscription/update?r=" + fresh + "&") && r.contains("&o=" + old + "&")));
        // The new token holds Cedar Valley's selection: 0 plus schools 21, 22 and 24. The old
        // token has no entry left.
        assertEquals(new HashSet<>(Arrays.asList(0, 21, 22, 24)), service.subscriptions().get(fresh).schools);
        assertNull(service.subscriptions().get(old));
    }

    @Test
    public void theAnalyticsUserPropertyIsTheDistrict() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // The log is cleared so that only what the relaunch writes is searched.
        ShadowLog.clear();

        relaunch();

        // The property must appear among the entries logged under the FirebaseAnalytics tag, as
        // district set to the district name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("setUserProperty district=" + LAKESIDE)));
    }
}
