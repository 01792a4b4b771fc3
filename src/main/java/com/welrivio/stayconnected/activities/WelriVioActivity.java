/*
 * Base activity that places fragments into the content frame and maps navigation item types to
 * fragments. showFragment sets the activity title and records a tag in mCurrentFragmentTag. It
 * then picks a transaction style: when the selected district uses a dashboard, every fragment is
 * pushed on the back stack; otherwise the back stack is either cleared before a plain replace or
 * appended to, depending on the caller's flag. getFragmentForType builds a fragment that a caller
 * can then pass to showFragment. mFragmentManager is never assigned in this class, so it must be
 * set before showFragment runs.
 */
package com.welrivio.stayconnected.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.fragments.AdminDepartmentDetailFragment;
import com.welrivio.stayconnected.fragments.AdminDepartmentListFragment;
import com.welrivio.stayconnected.fragments.ContentFragment;
import com.welrivio.stayconnected.fragments.ContentPageFragment;
import com.welrivio.stayconnected.fragments.EventsListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.NotificationListFragment;
import com.welrivio.stayconnected.fragments.PrivacyPolicyFragment;
import com.welrivio.stayconnected.fragments.SchoolItemDetailFragment;
import com.welrivio.stayconnected.fragments.SchoolListFragment;
import com.welrivio.stayconnected.fragments.WelriVioFragment;
import com.welrivio.stayconnected.fragments.StaffListFragment;
import com.welrivio.stayconnected.fragments.WebLinkFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class WelriVioActivity extends AppCompatActivity {


    protected static String ARG_CURRENT_ITEM_ID = "ARG_CURRENT_ITEM_ID";
    protected static String ARG_CURRENT_FRAGMENT_TAG = "ARG_CURRENT_FRAGMENT_TAG";

    /**
     * Serves both as the fragment's tag and as the back-stack entry name in every transaction
     * showFragment commits.
     */
    protected String mCurrentFragmentTag;
    protected int mCurrentItemId;
    protected FragmentManager mFragmentManager;


    /**
     * Set the tag of the currently shown Fragment
     */
    public void setCurrentFragmentTag(String tag) {
        mCurrentFragmentTag = tag;
    }

    /**
     * Shows the fragment without keeping history: unless the district uses the dashboard, the
     * whole back stack is cleared first.
     */
    public void showFragment(Fragment f, String tag, String title) {
        showFragment(f, tag, title, false);
    }

    /**
     * Title and tag fall back to the fragment's own title only for WelriVioFragment; explicit
     * non-null arguments then override those fallbacks.
     */
    public void showFragment(Fragment f, String tag, String title, boolean useBackStack) {
        if (f instanceof WelriVioFragment) {
            WelriVioFragment welriVioFragment = (WelriVioFragment) f;
            setTitle(title == null ? welriVioFragment.getTitle() : title);
            setCurrentFragmentTag(tag == null ? welriVioFragment.getTitle() : tag);
        }

        // For a fragment that is not a WelriVioFragment, a null title or tag leaves the previous
        // title and mCurrentFragmentTag in place, so the transaction below reuses the last tag.
        if (title != null) {
            this.setTitle(title);
        }

        if (tag != null) {
            this.setCurrentFragmentTag(tag);
        }

        District selectedDistrict = Common.getSelectedDistrict();

        try {
            // Dashboard districts ignore useBackStack, so each shown fragment can later be popped
            // with Back.
            if ((selectedDistrict != null) && selectedDistrict.isUseDashboard()) {
                mFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, f, this.mCurrentFragmentTag)
                    .addToBackStack(mCurrentFragmentTag) //Always use the back stack for dashboard
                    .commit();
            } else {
                if (!useBackStack) {
                    try {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
                        // executePendingTransactions runs those pops now, before the replace below
                        // is committed, because popBackStack on its own is asynchronous.
                        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mFragmentManager.executePendingTransactions();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    mFragmentManager.beginTransaction().replace(R.id.content_frame, f, this.mCurrentFragmentTag).commit();
                } else {
                    mFragmentManager
                        .beginTransaction()
                        .addToBackStack(this.mCurrentFragmentTag)
                        .replace(R.id.content_frame, f, this.mCurrentFragmentTag)
                        .commit();
                }
            }
        }
        catch(IllegalStateException ise) {
            // commit throws IllegalStateException once the activity's state has been saved; the
            // error is only logged and the fragment is not shown.
            Log.e(App.getTag(), ise.getMessage());
        }
    }



    /**
     * Both return null here, so callers must cope with a missing progress bar or retry button.
     */
    public SmoothProgressBar getProgressIndicator() { return null; }
    public Button getRetryButton() { return null; }
    /**
     * Returns null for any type without a case, and for NAV_SCHOOLPROFILE when no school matches.
     */
    public Fragment getFragmentForType(NavigationItem.NavigationItemType itemType, NavigationItem navigationItem) {
        // An item school id of 0 is sent to the list fragments as -1, while any other id passes
        // through; for example, school id 0 gives newInstance(-1) and school id 12 gives
        // newInstance(12).
        int schoolId = -1;

        switch (itemType) {
            case NAV_NEWS:
                int newsSchoolId = navigationItem.getSchoolId();
                if(newsSchoolId != 0) {
                    schoolId = newsSchoolId;
                }

                return NewsListFragment.newInstance(schoolId);
            case NAV_EVENTS:
                int eventsSchoolId = navigationItem.getSchoolId();
                if(eventsSchoolId != 0) {
                    schoolId = eventsSchoolId;
                }

                return EventsListFragment.newInstance(schoolId);
            case NAV_STAFF:
                int staffSchoolId = navigationItem.getSchoolId();
                if(staffSchoolId != 0) {
                    schoolId = staffSchoolId;
                }

                return StaffListFragment.newInstance(schoolId);
            case NAV_SCHOOLS:
                return SchoolListFragment.newInstance();
            case NAV_NOTIFICATIONS:
                return NotificationListFragment.newInstance();
            case NAV_WEBLINK:
                return WebLinkFragment.newInstance(navigationItem.getId(), navigationItem.getContent(), navigationItem.getTitle());
            case NAV_PRIVACY:
                return PrivacyPolicyFragment.newInstance();
            case NAV_CONTENT:
                return ContentFragment.newInstance(navigationItem);
            case NAV_CONTENTPAGE:
                // The item's content must be an integer string; anything else throws
                // NumberFormatException here.
                return ContentPageFragment.newInstance(Integer.parseInt(navigationItem.getContent()), navigationItem.getTitle());
            case NAV_DEPARTMENTS:
                return AdminDepartmentListFragment.newInstance();
            case NAV_ADMINDEPARTMENT:
                // As with content pages, a non-numeric content string throws
                // NumberFormatException.
                return AdminDepartmentDetailFragment.newInstance(Integer.parseInt(navigationItem.getContent()));
            case NAV_SCHOOLPROFILE:
                // Linear search over Common.getAllSchools() by id; with no match the switch ends
                // and the method returns null.
                int iSchoolId = navigationItem.getSchoolId();
                for(School school : Common.getAllSchools()) {
                    if(school.getId() == iSchoolId) {
                        return SchoolItemDetailFragment.newInstance(school);
                    }
                }
        }

        return null;
    }
}
