/*
 * Runs the main screen: a navigation drawer whose expandable list is built from a menu fetched
 * through WebService, a content frame that shows one fragment at a time, and toolbar theming taken
 * from the selected district. At startup the activity requests the menu. onResponse or
 * onErrorResponse fills mNavigationItems, and createExpandableMenu groups those items by school on
 * a background task and then selects the first item. selectItem, onPostCreate and the drawer click
 * handlers share mCurrentItemId and mCurrentFragmentTag to decide which fragment to show.
 * districtSelected clears caches and subscriptions, reloads the school list, rebuilds the menu and
 * starts registration again.
 */
package com.welrivio.stayconnected.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Cache;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.OnDistrictSelectedListener;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.ToolbarColorizeHelper;
import com.welrivio.stayconnected.adapters.NavigationExpandableListAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavHeader;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.fragments.ClosingListFragment;
import com.welrivio.stayconnected.fragments.DashboardFragment;
import com.welrivio.stayconnected.fragments.NotificationDetailFragment;
import com.welrivio.stayconnected.fragments.OnBackPressedListener;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.fragments.WelriVioFragment;
import com.welrivio.stayconnected.service.GcmSubscriptionService;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.RegistrationIntentService;
import com.welrivio.stayconnected.service.WebService;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Hosts the drawer and content frame. It is also the callback for its own navigation menu
 * requests, supplying the progress bar and retry button those requests use.
 */
public class MainActivity extends WelriVioActivity implements OnDistrictSelectedListener, FragmentManager.OnBackStackChangedListener, IWebServiceCallback<NavigationItem[]>, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mNavigationListView;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private SmoothProgressBar mProgressIndicator;
    private Button mClosingsButton;
    private ImageView mLogo;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Button mRetryButton;
    /**
     * Flat menu as last received, or the single fallback Settings item. selectItem looks ids up
     * here, and createExpandableMenu groups a copy of it.
     */
    private List<NavigationItem> mNavigationItems;

    /**
     * Order matters here: the adapter must exist before createExpandableMenu can fill it, and the
     * toolbar, logo and drawer toggle must all exist before setCustomThemeValues. That method
     * colors the toolbar and logo and calls syncState on the toggle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_main);
        mClosingsButton = findViewById(R.id.closings_button);
        mProgressIndicator = findViewById(R.id.progress_indicator);
        mRetryButton = findViewById(R.id.retry_button);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationListView = findViewById(R.id.navigation_list_view);

        // Inflate the header for the navigation
        View header = View.inflate(this, R.layout.drawer_list_header, null);
        // The header is added as not selectable, so tapping the logo area triggers neither a group
        // click nor a child click.
        mNavigationListView.addHeaderView(header, null, false);

        // Get the Logo from the header view (because we had to inflate it, findViewById won't find it)
        mLogo = header.findViewById(R.id.logo);

        // Set on child click listener for the navigation list view
        mNavigationListView.setOnChildClickListener(this);

        // Set on expand listener so we can collapse other groups
        mNavigationListView.setOnGroupExpandListener(this);

        // Set click listener for the group
        mNavigationListView.setOnGroupClickListener(this);

        // create empty navigation items
        mNavigationItems = new ArrayList<>();

        // Create navigation listview adapter
        mNavigationListAdapter = new NavigationExpandableListAdapter(this);
        // createExpandableMenu's background task writes into this adapter when it finishes, so the
        // adapter is attached before the first menu build.
        mNavigationListView.setAdapter(mNavigationListAdapter);

        // Create the menu from the navigation list
        createExpandableMenu(false);

        // Get the toolbar
        mToolbar = ((Toolbar)findViewById(R.id.toolbar));

        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);

        // Enable nav icon
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mFragmentManager = getFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);
        // Each open or close invalidates the options menu and resyncs the hamburger icon, so
        // toolbar actions and the indicator match the drawer state.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // Only reacts to the registration-complete action, which is the one action the filter in
        // onResume admits. The receiver is registered only between onResume and onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null)
                    if (action.equals(Common.PreferenceKeys.GCMRegistrationComplete)) {
                        Toast.makeText(MainActivity.this, "Notification Subscription Update Complete", Toast.LENGTH_SHORT).show();
                    }
                }
        };

        // Theming runs here, after the toggle exists, because setCustomThemeValues ends with
        // mActionBarDrawerToggle.syncState().
        setCustomThemeValues();

        District district = Common.getSelectedDistrict();

        // Dashboard districts get the dashboard as the root content with the action bar hidden.
        // Because the transaction is not added to the back stack, pressing back there falls
        // through to the default back behavior.
        if (district != null && district.isUseDashboard()) {

            DashboardFragment fragment =  DashboardFragment.newInstance();

            getSupportActionBar().hide();

            // Locks the drawer at the END edge closed while the dashboard is the root.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

            mFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment, null)
                    .disallowAddToBackStack()
                    .commit();
        }

        if (district != null) {
            // The full districtSelected flow runs once while this flag is false, and the flag is
            // then set, so later launches skip it.
            boolean updated = Common.isUpdatedToV2Notifications();

            if (!updated) {
                districtSelected(district);
                Common.setIsUpdatedToV2Notifications(true);
            }

            // Tags analytics events with the district name for every launch that has a district.
            firebaseAnalytics.setUserProperty("district", district.getName());
        }

        // The closings list is pushed onto the back stack under its title as the tag, so back or
        // the home button returns to the previous fragment.
        mClosingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClosingListFragment fragment = ClosingListFragment.newInstance();

                MainActivity.this.getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame, fragment, fragment.getTitle())
                        .commit();
            }
        });

        // The closings button stays hidden until the request finds at least one closing.
        loadSchoolClosings();

        Common.updateDistrictInfo();
    }

    /**
     * Shows a notification detail only for a positive id that is not yet marked read. The extra is
     * then removed from the activity's own intent, and selectItem passes that intent back in here
     * after each selection, so a notification opens once rather than on every menu tap.
     */
    @Override
    public void onNewIntent(Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Log.d(App.getTag(), "intent not null, getting extras");

            if (extras != null && intent.hasExtra("notificationId")) {
                Log.d(App.getTag(), "extras not null, getting notificationId");
                // The id arrives as a base-10 string, and a missing value defaults to "0". For
                // example "42" becomes 42 and is shown if unread, while "0" becomes 0 and is
                // skipped.
                int notificationId = Integer.parseInt(extras.getString("notificationId", "0"), 10);
                Log.d(App.getTag(), "Notification Id: " + String.valueOf(notificationId));

                if (notificationId > 0 && !Common.getNotificationRead(notificationId)) {
                    showNotification(notificationId);
                }

                getIntent().removeExtra("notificationId");
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * The button is hidden before each request and shown again only when at least one closing
     * comes back. An error leaves it hidden.
     */
    public void loadSchoolClosings() {
        mClosingsButton.setVisibility(View.GONE);

        WebService.getClosings(new IWebServiceCallback<SchoolClosing[]>() {
            @Override
            public ProgressBar getProgressbar() {
                // Hands back fresh views that are never added to a layout, so the request's
                // progress and retry handling has no visible effect on this screen.
                return new ProgressBar(MainActivity.this);
            }

            @Override
            public Button getRetryButton() {
                return new Button(MainActivity.this);
            }

            @Override
            public void onResponse(SchoolClosing[] response) {
                if (response.length > 0) {
                    mClosingsButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse() {
            }
        });
    }

    /**
     * Linear search by id. It returns null when no item matches, and selectItem treats that as
     * nothing to show.
     */
    private NavigationItem getNavigationItemById(int id) {
        for (NavigationItem item : mNavigationItems) {
            if (item.getId() == id)
                return item;
        }

        return null;
    }

    /**
     * Counts consecutive failed menu fetches. updateNavigationMenu resets it, and onErrorResponse
     * allows three retries before falling back.
     */
    private int mGetNavigationTryCount = 0;
    /**
     * Index of the one group kept open. It starts at 0 to match the expandGroup(0) call after each
     * rebuild.
     */
    private int mExpandedGroupPosition = 0;
    /**
     * Insertion-ordered, so school groups appear in the order their first items arrive and the
     * settings-type headers come after them.
     */
    LinkedHashMap<NavHeader, List<NavigationItem>> mExpandableNavigationItems;
    private NavigationExpandableListAdapter mNavigationListAdapter;

    /**
     * With a district and no items yet, and recursive false, it only starts a fetch, and
     * onResponse calls back in with a filled list. Otherwise it groups the items and selects the
     * first one, unless the district uses the dashboard. The recursive flag lets the fallback path
     * in onErrorResponse build the menu without fetching again. Without a selected district it
     * does nothing.
     */
    private void createExpandableMenu(final boolean recursive) {
        District district = Common.getSelectedDistrict();

        if (district != null) {
            if (mNavigationItems.size() == 0 && !recursive)
                WebService.getNavigationMenu(this);
            else {
                new AsyncTask<Object, Void, LinkedHashMap<NavHeader, List<NavigationItem>>>() {
                    School getSchoolForId(List<School> schools, int id) {
                        for (School school : schools) {
                            if (school.getId() == id)
                                return school;
                        }

                        return null;
                    }

                    @Override
                    protected LinkedHashMap<NavHeader, List<NavigationItem>> doInBackground(Object... params) {
                        ArrayList<NavigationItem> settingItems = new ArrayList<>();
                        List<School> schools = Common.getSelectedSchools();

                        if (schools.size() == 0) {
                            District district = Common.getSelectedDistrict();
                            School school = new School();

                            school.setName(district.getName());
                            school.setId(0);

                            schools.add(school);
                        }

                        // params[0] is a copy of mNavigationItems, so a menu response arriving on
                        // the main thread while this loop runs cannot change it.
                        List<NavigationItem> items = (List<NavigationItem>) params[0];
                        LinkedHashMap<NavHeader, List<NavigationItem>> expItems = new LinkedHashMap<>();

                        for (NavigationItem item : items) {
                            // Settings and privacy items are not grouped under a school. Each
                            // becomes its own childless top-level header.
                            if (item.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS || item.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY) {
                                settingItems.add(item);
                                continue;
                            }

                            // Items whose school id matches none of the selected schools are
                            // dropped from the menu.
                            School school = getSchoolForId(schools, item.getSchoolId());

                            if (school != null) {
                                List<NavigationItem> list = null;
                                // A new header is built for each item, so finding an existing
                                // group depends on NavHeader's equals and hashCode.
                                NavHeader navHeader = new NavHeader(school.getId(), school.getName(), null);

                                if (expItems.containsKey(navHeader)) {
                                    list = expItems.get(navHeader);
                                }

                                if (list == null) {
                                    list = new ArrayList<>();
                                    expItems.put(navHeader, list);
                                }

                                list.add(item);
                            }
                        }

                        // add setting items
                        int counter = -1;

                        // counter starts at -1 and is decremented before use, so the first
                        // settings header gets id -2, the next -3, and so on. None can equal the
                        // district header's id 0.
                        for (NavigationItem item : settingItems) {
                            expItems.put(new NavHeader(--counter, item.getTitle(), item), new ArrayList<NavigationItem>());
                        }

                        return expItems;
                    }

                    @Override
                    protected void onPostExecute(LinkedHashMap<NavHeader, List<NavigationItem>> expandableNavigationItems) {

                        // The whole adapter is replaced with the new map, and the first group is
                        // opened, which matches mExpandedGroupPosition's starting value of 0.
                        mNavigationListAdapter.clear();
                        mExpandableNavigationItems = expandableNavigationItems;
                        mNavigationListAdapter.replace(mExpandableNavigationItems);
                        mNavigationListView.expandGroup(0);

                        super.onPostExecute(expandableNavigationItems);
                    }
                }.execute(new ArrayList<>(mNavigationItems));

                // Get the currently selected district
                district = Common.getSelectedDistrict();

                // Check to see if the district has the dashboard enabled.
                if (district == null || !district.isUseDashboard())
                    selectItem(mNavigationItems.get(0).getId());
            }
        }
    }

    /**
     * Opens the detail screen for one notification id through the shared showFragment path.
     */
    private void showNotification(int notificationId) {
        Fragment fragment = NotificationDetailFragment.newInstance(notificationId);

        showFragment(fragment, null, null);
    }

    /**
     * Both values are read back in onPostCreate, so a recreated activity reopens the same item and
     * reuses its fragment by tag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARG_CURRENT_ITEM_ID, this.mCurrentItemId);
        outState.putString(ARG_CURRENT_FRAGMENT_TAG, this.mCurrentFragmentTag);
    }

    /**
     * Non-custom districts load their logo from the district URL, with the bundled logo as
     * placeholder and error image. Custom districts always use the local logo. The primary color
     * string must be a format Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException. The contrasting color is passed to the toolbar colorizer.
     */
    protected void setCustomThemeValues() {
        District district = Common.getSelectedDistrict();

        if (district != null) {
            if (!district.isCustom()) {
                Picasso.get().load(district.getLogoUrl())
                        .error(R.drawable.sp_logo)
                        .placeholder(R.drawable.sp_logo)
                        .into(mLogo)
                ;
            }
            else
                mLogo.setImageResource(R.drawable.logo);

            int primaryColor = Color.parseColor(district.getPrimaryColor());
            int compliment = Common.getContrastingColor(primaryColor);

            mToolbar.setBackgroundColor(primaryColor);
            mProgressIndicator.setSmoothProgressDrawableColor(primaryColor);

            ToolbarColorizeHelper.colorizeToolbar(mToolbar, compliment, this);
        }

        // Runs even without a district, so the drawer indicator still matches the current drawer
        // state.
        mActionBarDrawerToggle.syncState();
    }

    // Restores the selected item and fragment tag from the saved state, if any
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Defaults to the news item. getInt on a bundle that has no saved id returns 0.
        mCurrentItemId = NavigationItem.NavigationItemType.NAV_NEWS.Id; // id of news

        if (savedInstanceState != null) {
            mCurrentItemId = savedInstanceState.getInt(ARG_CURRENT_ITEM_ID);
            mCurrentFragmentTag = savedInstanceState.getString(ARG_CURRENT_FRAGMENT_TAG);

            Log.d(App.getTag(), " from saved state: " + mCurrentFragmentTag);
        }

        // Without a district, -1 forces the preferences screen so one can be chosen.
        if (Common.getSelectedDistrict() == null)
            selectItem(-1);
        else
            selectItem(mCurrentItemId);

        setCustomThemeValues();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id)
            Log.d(App.getTag(), "HOME");
        else
            Log.d(App.getTag(), "NOT HOME");

        // While fragments are stacked, the home arrow acts as back and pops one entry instead of
        // opening the drawer.
        if (android.R.id.home == id && mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
            return true;
        }

        return mActionBarDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Resets the retry counter, so a new fetch gets its full three retries no matter how many
     * failed before.
     */
    public void updateNavigationMenu() {
        mGetNavigationTryCount = 0;
        WebService.getNavigationMenu(this);
    }

    /**
     * The old token is read first, before the background unsubscribe runs. Caches are cleared and
     * closings reloaded at once, but the district is saved, the theme applied and the back stack
     * emptied only after unsubscribing finishes. The school list request then saves the schools,
     * rebuilds the menu and starts registration with the old token. A failed school request stops
     * the flow there.
     */
    @Override
    public void districtSelected(final District district) {
        final String oldToken = GcmSubscriptionService.getGcmRegistrationId();

        Cache.deleteAll(WebService.CacheKeys.getAllKeys());
        loadSchoolClosings();
        Log.d(App.getTag(), district.getName());

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                GcmSubscriptionService.unsubscribeAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Common.setSelectedDistrict(district);
                setCustomThemeValues();

                popBackStack();
                setCurrentFragmentTag(null);

                WebService.getSchoolsList(new IWebServiceCallback<School[]>() {

                    @Override
                    public ProgressBar getProgressbar() {
                        return mProgressIndicator;
                    }

                    @Override
                    public Button getRetryButton() {
                        return mRetryButton;
                    }

                    @Override
                    public void onResponse(School[] response) {
                        District selectedDistrict = Common.getSelectedDistrict();
                        List<School> allSchools = new ArrayList<>(Arrays.asList(response));

                        Common.saveAllSchoolList(allSchools);

                        // Add the district to the beginning of the list, so it's available
                        School district = new School();
                        district.setId(0);
                        district.setName(selectedDistrict.getName());
                        // All schools, plus the district as id 0, become the selection, so
                        // createExpandableMenu can file district-wide items (school id 0) under a
                        // district header.
                        allSchools.add(0, district); // add the district as the first (0) item

                        Common.saveSelectedSchools(allSchools);

                        // Rebuilding the menu after the schools are saved ensures the grouping
                        // sees the new selection.
                        updateNavigationMenu();

                        Intent intent = new Intent(MainActivity.this, RegistrationIntentService.class);

                        if (oldToken != null) {
                            Log.e(App.getTag(), "passing old registration token");
                            intent.putExtra("old-token", oldToken);
                        }

                        MainActivity.this.startService(intent);
                    }

                    @Override
                    public void onErrorResponse() {

                    }
                }, false);

                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Pops each entry synchronously, then queues one more inclusive pop of everything. With three
     * entries, the loop pops all three at once, and the final call finds nothing left.
     */
    private void popBackStack() {

        int backStackCount = mFragmentManager.getBackStackEntryCount();

        for (int i = 0; i < backStackCount; i++) {
            mFragmentManager.popBackStackImmediate();
        }

        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The drawer icon shows only at the root, where the count is 0; any stacked fragment shows the
     * up arrow. The top WelriVioFragment's title becomes both the current tag and the subtitle.
     * For dashboard districts the action bar is hidden when the dashboard is on top or the frame
     * is empty.
     */
    @Override
    public void onBackStackChanged() {

        WelriVioFragment fragment;
        int backStackCount = mFragmentManager.getBackStackEntryCount();

        mActionBarDrawerToggle.setDrawerIndicatorEnabled(backStackCount == 0);

        mActionBarDrawerToggle.syncState();
        Fragment backFragment = mFragmentManager.findFragmentById(R.id.content_frame);

        if (backFragment instanceof WelriVioFragment) {
            fragment = (WelriVioFragment)backFragment;

            String title = fragment.getTitle();

            Log.d(App.getTag(), title);

            setCurrentFragmentTag(title);
            setTitle(title);
        }

        final District district = Common.getSelectedDistrict();

        if (district != null && district.isUseDashboard()) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                if (backFragment != null && !(backFragment instanceof DashboardFragment))
                    actionBar.show();
                else
                    actionBar.hide();
            }
        }

        setCustomThemeValues();
    }

    /**
     * The choice runs 200 ms later on the Handler's thread. No district, id -1 or a settings item
     * opens preferences under the tag "settings". An unknown id shows nothing. Otherwise the
     * fragment saved under mCurrentFragmentTag is reused if found, and a new one is built by item
     * type if not. The pending notification extra is handled after the content is shown.
     */
    public void selectItem(final int navId) {
        mCurrentItemId = navId;

        mDrawerLayout.closeDrawers();

        getRetryButton().setVisibility(View.GONE);
        getProgressIndicator().setVisibility(View.GONE);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                District selectedDistrict = Common.getSelectedDistrict();
                NavigationItem item = getNavigationItemById(navId);

                if (selectedDistrict == null || navId == -1 || (item != null && item.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS)) {
                    PreferencesFragment fragment =  PreferencesFragment.newInstance();

                    showFragment(fragment, "settings", null);
                    return;
                }

                Log.e(App.getTag(), "Item is " + (item == null?"Null":"Not Null"));

                if (item == null)
                    return;

                Fragment fragment = null;

                Log.d(App.getTag(), "getting fragment by tag: " + mCurrentFragmentTag);

                if (mCurrentFragmentTag != null)
                    fragment = mFragmentManager.findFragmentByTag(mCurrentFragmentTag);

                Log.d(App.getTag(), "getting fragment by tag: " + ((fragment == null)?"fragment null":"fragment not null"));

                if (fragment == null)
                    fragment = getFragmentForType(item.getType(), item);

                if (fragment == null)
                    return;
                else if (!fragment.isInLayout())
                    showFragment(fragment, null, null);

                onNewIntent(getIntent());
            }

        }, 200);
    }

    /**
     * The toolbar title is always the district name, or a fixed app name when none is selected.
     * The passed title becomes the subtitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        District selectedDistrict = Common.getSelectedDistrict();
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(selectedDistrict == null?"WelriVio: Stay Connected":selectedDistrict.getName());
        actionBar.setSubtitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(Common.PreferenceKeys.GCMRegistrationComplete));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // Called when the back button is pressed.
    @Override
    public void onBackPressed() {
        // The visible fragment may consume back first. Only if it does not is the back stack
        // popped, or the activity's default handling used when the stack is empty.
        Fragment frag = mFragmentManager.findFragmentById(R.id.content_frame);
        boolean handled = false;

        if (frag instanceof OnBackPressedListener) {
            OnBackPressedListener backPressedFrag = (OnBackPressedListener) frag;
            handled = backPressedFrag.onBackPressed();
        }

        if (!handled) {
            if (mFragmentManager.getBackStackEntryCount() != 0) {
                mFragmentManager.popBackStack();
                frag = mFragmentManager.findFragmentById(R.id.content_frame);

                if (frag instanceof WelriVioFragment) {
                    setCurrentFragmentTag(((WelriVioFragment) frag).getTitle());
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The same view serves as both the SmoothProgressBar and the plain ProgressBar, so menu
     * requests animate the themed indicator under the toolbar.
     */
    @Override
    public SmoothProgressBar getProgressIndicator() {
        return this.mProgressIndicator;
    }

    @Override
    public ProgressBar getProgressbar() {
        return this.mProgressIndicator;
    }

    @Override
    public Button getRetryButton() {
        return this.mRetryButton;
    }

    @Override
    public void onResponse(NavigationItem[] response) {
        mNavigationItems.clear();
        Collections.addAll(this.mNavigationItems, response);

        // An empty menu counts as a failed fetch, so it is retried only as often as an error is.
        if (mNavigationItems.size() == 0) {
            onErrorResponse();
            return;
        }

        // Only a non-empty list reaches this point, so the call goes straight to grouping rather
        // than fetching again.
        createExpandableMenu(false);
    }

    /**
     * Failures 1, 2 and 3 each trigger a new fetch. On the fourth, if the list is still empty, a
     * single Settings item with id 1 is added and the menu built with recursive true. That yields
     * one header with id -2 and selects item 1, which opens preferences. If items from an earlier
     * load remain, they are kept and nothing changes.
     */
    @Override
    public void onErrorResponse() {
        if (++mGetNavigationTryCount <= 3) {
            Log.e(App.getTag(), "Error Count: " + mGetNavigationTryCount);
            WebService.getNavigationMenu(this);
        }
        else {
            if (mNavigationItems.size() == 0) {

                NavigationItem settingsItem = new NavigationItem();
                settingsItem.setType(NavigationItem.NavigationItemType.NAV_SETTINGS);
                settingsItem.setTitle("Settings");
                settingsItem.setId(1);

                mNavigationItems.add(settingsItem);

                createExpandableMenu(true);
            }
        }
    }

    /**
     * Clearing the tag and id makes selectItem build a new fragment by type rather than reuse the
     * previous one. The flat position accounts for the list header and expanded groups when
     * marking the row checked.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NavigationItem item = mNavigationListAdapter.getChild(groupPosition, childPosition);
        mCurrentFragmentTag = null;
        mCurrentItemId = 0;

        mNavigationListView.setItemChecked(
                parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)),
                true
        );

        selectItem(item.getId());
        return true;
    }

    /**
     * Keeps only one group open. For example, with group 0 open, expanding group 2 collapses 0 and
     * records 2.
     */
    @Override
    public void onGroupExpand(int groupPosition) {

        if(groupPosition != mExpandedGroupPosition){
            mNavigationListView.collapseGroup(mExpandedGroupPosition);
            mExpandedGroupPosition = groupPosition;
        }
    }


    /**
     * Settings-type headers carry their item and open it directly. Returning true stops their
     * empty group from expanding. School headers carry no item, so false lets the list expand or
     * collapse them as usual.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        NavHeader header = mNavigationListAdapter.getGroup(groupPosition);

        if (header.getItem() != null) {
            mCurrentFragmentTag = null;
            mCurrentItemId = 0;

            selectItem(header.getItem().getId());
            return true;
        }

        return false;
    }
}
