/*
 * Builds the settings screen from an XML resource and adds categories in code: district choice
 * (only when Common.isCustom() is false), school selection and notification topics. A click on the
 * privacy entry opens a privacy fragment. On creation it opens the district dialog when no
 * district is chosen, or the school dialog on first run when the district asks for it. While
 * resumed, changes to the schools or topics keys restart RegistrationIntentService and refresh
 * MainActivity's navigation menu. A district picked in the dialog is stored through Common and
 * passed on to the host activity.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.OnDistrictSelectedListener;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.service.GcmSubscriptionService;
import com.welrivio.stayconnected.service.RegistrationIntentService;

public class PreferencesFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, OnDistrictSelectedListener {

    private SelectDistrictDialogPreference mSelectDistrictDialogPreference;
    /**
     * These keys name the added preferences; changes to SCHOOLS, or to the topics key, trigger
     * re-registration in onSharedPreferenceChanged.
     */
    public static String SCHOOLS_PREFS_KEY = "SCHOOLS";
    public static String ALL_SCHOOLS_PREFS_KEY = "ALL_SCHOOLS";
    public static String DISTRICT_PREFS_KEY = "DISTRICT";
    public static String SUBSCRIPTION_PREF_KEY = "SUBSCRIPTION_PREF_KEY";

    public static PreferencesFragment newInstance() {
        PreferencesFragment fragment = new PreferencesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public PreferencesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.fragment_preferences);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        final District selectedDistrict = Common.getSelectedDistrict();
        final boolean isCustom = Common.isCustom();

        if (!isCustom) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(preferenceScreen.getContext());
            preferenceCategory.setTitle("General Settings");
            // Orders 1 to 3 place the added categories as district, schools, notifications.
            preferenceCategory.setOrder(1);
            preferenceScreen.addPreference(preferenceCategory);

            mSelectDistrictDialogPreference = new SelectDistrictDialogPreference(preferenceScreen.getContext(), null);
            mSelectDistrictDialogPreference.setTitle("Selected District");
            mSelectDistrictDialogPreference.setSummary(selectedDistrict == null ? "No district selected" : selectedDistrict.getName());
            // This fragment receives the chosen district in districtSelected.
            mSelectDistrictDialogPreference.setDistrictSelectedListener(this);
            mSelectDistrictDialogPreference.setKey(DISTRICT_PREFS_KEY);
            preferenceCategory.addPreference(mSelectDistrictDialogPreference);
        }

        PreferenceCategory preferenceCategory = new PreferenceCategory(preferenceScreen.getContext());
        preferenceCategory.setOrder(2);
        preferenceCategory.setTitle("Selected Schools");
        preferenceScreen.addPreference(preferenceCategory);

        SchoolSelectionDialogPreference schoolPreferences = new SchoolSelectionDialogPreference(preferenceScreen.getContext(), null);
        schoolPreferences.setTitle("Schools");
        schoolPreferences.setSummary("Select Schools");
        schoolPreferences.setKey(SCHOOLS_PREFS_KEY);
        preferenceCategory.addPreference(schoolPreferences);

        preferenceCategory = new PreferenceCategory(preferenceScreen.getContext());
        preferenceCategory.setTitle("Notification Settings");
        preferenceCategory.setOrder(3);
        preferenceScreen.addPreference(preferenceCategory);

        TopicNotificationsDialogPreference topicNotificationsDialogPreference = new TopicNotificationsDialogPreference(
                preferenceScreen.getContext(), null);
        topicNotificationsDialogPreference.setTitle("Notifications");
        topicNotificationsDialogPreference.setSummary(selectedDistrict != null ? (selectedDistrict.getName() + " Notifications") : "No district selected");
        topicNotificationsDialogPreference.setKey(SUBSCRIPTION_PREF_KEY);
        preferenceCategory.addPreference(topicNotificationsDialogPreference);

        // The "privacy-key" entry must exist in the XML resource, since the result is used without
        // a check.
        Preference myPref = preferenceScreen.findPreference("privacy-key");
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                PrivacyPolicyFragment pv = PrivacyPolicyFragment.newInstance();
                FragmentTransaction t = getFragmentManager().beginTransaction();
                // Added on top of the preferences with a "prefs" back stack entry, so back removes
                // it and shows the settings again.
                t.addToBackStack("prefs");
                t.add(R.id.content_frame, pv);
                t.commit();
                return false;
            }
        });

        // Show district selection on blank prefs
        if (selectedDistrict == null) {
            mSelectDistrictDialogPreference.ShowDialog();
        }

        // On first run, the school dialog opens only when a district is already set and that
        // district asks for it.
        if (
                selectedDistrict != null &&
                        Common.isFirstRun() &&
                        selectedDistrict.getShowSchoolSelectionOnFirstRun()) {
                   schoolPreferences.ShowDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause, so changes are handled only while the
        // screen is in front.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // school or topic changes refresh the registration and the navigation menu
        if (key.equals(SCHOOLS_PREFS_KEY) || key.equals(GcmSubscriptionService.TOPICS_PREF_KEY)) {
            Activity parent = getActivity();
            // Restarts registration so the subscriptions follow the new schools or topics.
            parent.startService(new Intent(parent, RegistrationIntentService.class));
            ((MainActivity) parent).updateNavigationMenu();
        }
    }

    @Override
    public void districtSelected(District district) {
        // Stored first so the host activity, told last, can read the new district through Common.
        Common.setSelectedDistrict(district);
        mSelectDistrictDialogPreference.setSummary(district.getName());
        // Updates the summary and closes the dialog once a district is chosen.
        mSelectDistrictDialogPreference.getDialog().dismiss();

        ((OnDistrictSelectedListener) this.getActivity()).districtSelected(district);
    }
}
