package com.welrivio.stayconnected.fragments;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;

/**
 * The app's privacy policy page (NAV_PRIVACY and the "privacy-key" setting), shown like a web link.
 */
public class PrivacyPolicyFragment extends WebLinkFragment {
    public static PrivacyPolicyFragment newInstance() {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        // Id 0, with the URL taken from a string resource and a fixed title.
        fragment.setArguments(createArguments(0, App.getAppContext().getString(R.string.privacy_policy_url), "Privacy Policy"));
        return fragment;
    }
}
