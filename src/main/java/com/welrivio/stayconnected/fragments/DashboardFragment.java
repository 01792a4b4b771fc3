/*
 * Builds the dashboard grid of navigation items, grouped into school sections. The fragment
 * registers on the App event bus when it first creates its view. A posted "updateNavigation"
 * string, or a first creation without saved data, requests the navigation menu from WebService.
 * onResponse then filters and sorts the items, stores them in mDashboardData and installs a
 * sectioned adapter around the DashboardAdapter. mDashboardData is saved with the instance state,
 * so a re-created view replays onResponse without a network call, and clicking an item passes its
 * id to MainActivity.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.adapters.DashboardAdapter;
import com.welrivio.stayconnected.adapters.SectionedGridRecyclerViewAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own web service callback for the navigation menu and as the click listener for the
 * grid items.
 */
public class DashboardFragment extends WelriVioFragment implements IWebServiceCallback<NavigationItem[]>, DashboardAdapter.OnItemClickedListener {
    private static String ARG_DASHBOARD_DATA = "ARG_DASHBOARD";

    private DashboardAdapter mDashboardAdapter;
    private RecyclerView mDashboardView;
    private View mSelf;
    private boolean schoolsShown = false;

    /**
     * The items actually shown, in display order; rebuilt on each onResponse and saved for
     * re-creation.
     */
    private ArrayList<NavigationItem> mDashboardData;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DashboardFragment() {
    }

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only a non-empty list is saved, so a fragment re-created with nothing saved fetches the
        // menu again.
        if (mDashboardData != null && mDashboardData.size() > 0) {
            savedInstanceState.putSerializable(ARG_DASHBOARD_DATA, mDashboardData);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A dashboard of a closed activity must not take "updateNavigation" any more.
        if (mDashboardView != null) App.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built and the bus registered only once per instance; later calls, such as a
        // return from the back stack, get the same mSelf.
        if (mDashboardView == null) {
            App.getBus().register(this);

            mSelf = inflater.inflate(R.layout.fragment_dashboard, container, false);

            ImageView dashboardStaticHeader = (ImageView) mSelf.findViewById(R.id.dashboard_static_header);
            ImageView dashboardStaticBackground = (ImageView) mSelf.findViewById(R.id.dashboard_static_background);
            dashboardStaticHeader.setVisibility(View.GONE);
            dashboardStaticBackground.setVisibility(View.GONE);
            mSelf.setBackgroundResource(R.drawable.splash_bg);

            mDashboardView = (RecyclerView) mSelf.findViewById(R.id.dashboard);
            mDashboardView.setHasFixedSize(true);

            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

            // One column per 100 dp of screen width, rounded down: 1080 px at density 3 is 360 dp,
            // giving 3 columns, which replaces the 3 passed to the constructor.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            int columns = (int) (dpWidth / 100);

            manager.setSpanCount(columns);
            mDashboardView.setLayoutManager(manager);

            mDashboardAdapter = new DashboardAdapter(getActivity(), new ArrayList<NavigationItem>());
            mDashboardAdapter.setOnItemClickedListener(this);

            if (savedInstanceState != null) {
                mDashboardData = (ArrayList<NavigationItem>) savedInstanceState.getSerializable(ARG_DASHBOARD_DATA);
            }

            if (mDashboardData != null && mDashboardData.size() > 0) {
                // Replays the saved items through onResponse, rebuilding the sections without a
                // network request.
                onResponse(mDashboardData.toArray(new NavigationItem[]{}));
                Log.d(App.getTag(), "got saved data");
            } else {
                // Calls the bus handler directly to trigger the first fetch.
                updateDashboard("updateNavigation");
            }
        }


        return mSelf;
    }

    /**
     * Otto delivers each posted String here; only "updateNavigation" reloads the menu, whose
     * result arrives in onResponse.
     */
    @Subscribe
    public void updateDashboard(String action) {
        if (action.equals("updateNavigation")) {
            Log.e(App.getTag(), "updateDashboard post.");
            WebService.getNavigationMenu(this);
        }
    }

    /**
     * Linear search by id; null means the item's school is not among the selected schools.
     */
    private School getSchoolForId(List<School> schools, int schoolId) {
        for (School item : schools) {
            if (item.getId() == schoolId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onResponse(final NavigationItem[] response) {
        // A null response leaves the current grid untouched.
        District district = Common.getSelectedDistrict();
        if (response != null) {
            mDashboardData = new ArrayList<>();
            List<School> schools = Common.getSelectedSchools();
            final ArrayList<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
            String lastSection = "";
            int sectionCount = 0;

            // With no school selected yet, an entry named after the district with id 0 is added,
            // followed by all known schools, and the list is saved. The list is extended in place,
            // so the loop below matches against these entries as well.
            if (schools.size() == 0 && district != null) {
                School school = new School();
                school.setName(district.getName());
                school.setId(0);
                List<School> list = (ArrayList<School>) schools;

                list.add(school);

                List<School> allSchools = Common.getAllSchools();
                if (allSchools != null && allSchools.size() > 0) {
                    list.addAll(allSchools);

                }
                Common.saveSelectedSchools(list);

                // Refreshes the full school list in the background and, if the original response
                // was not empty, runs onResponse again with it to rebuild the grid.
                WebService.getSchoolsList(new IWebServiceCallback<School[]>() {
                    @Override
                    public void onErrorResponse() {

                    }

                    @Override
                    public void onResponse(School[] schoolList) {
                        if (response.length > 0) {
                            Common.saveAllSchoolList(new ArrayList<>(Arrays.asList(schoolList)));
                            DashboardFragment.this.onResponse(response);
                        }
                    }

                    @Override
                    public ProgressBar getProgressbar() {
                        return null;
                    }

                    @Override
                    public Button getRetryButton() {
                        return null;
                    }
                }, false);
            }

            // Orders by school id, then by rank; settings and privacy items count as school 10000,
            // so they sink to the end. Example: (school 0, rank 2), (settings of school 0) and
            // (school 5, rank 1) sort as school 0, school 5, settings.
            Arrays.sort(response, new Comparator<NavigationItem>() {
                @Override
                public int compare(NavigationItem o1, NavigationItem o2) {
                    int o1SchoolId = o1.getSchoolId();
                    int o2SchoolId = o2.getSchoolId();

                    if (o1.getType()  == NavigationItem.NavigationItemType.NAV_SETTINGS
                            || o1.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY) {
                        o1SchoolId = 10000; //move settings and privacy to the bottom of the list
                    }

                    if (o2.getType()  == NavigationItem.NavigationItemType.NAV_SETTINGS
                            || o2.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY) {
                        o2SchoolId = 10000;
                    }

                    int result = o1SchoolId - o2SchoolId;
                    if (result == 0) {
                        result = o1.getRank() - o2.getRank();
                    }
                    return result;
                }
            });

            for (NavigationItem item : response) {

                // The lookup uses the item's real school id, not the 10000 used for sorting, so
                // settings and privacy only appear when their school is selected.
                School school = getSchoolForId(schools, item.getSchoolId());
                if (school == null) {
                    continue;
                }
                // skip the privacy page when the district shows it on settings
                if (district != null && district.getShowPrivacyOnSettings() && item.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY) {
                    continue;
                }

                mDashboardData.add(item);

                String name = school.getName();
                String schoolIcon = Common.getSchoolImageUrl(school.getPhoto());

                // Settings and privacy get an empty name, so they form one untitled section after
                // the school sections.
                if (item.getType() == NavigationItem.NavigationItemType.NAV_SETTINGS || item.getType() == NavigationItem.NavigationItemType.NAV_PRIVACY) {
                    name = "";
                }

                // A new section starts whenever the name changes. sectionCount is the position of
                // that section's first item in mDashboardData, because skipped items never
                // increment it. Example: two district items followed by three items of one school
                // give sections at 0 and 2.
                if (!lastSection.equals(name)) {
                    lastSection = name;

                    Log.d(App.getTag(), "Section " + sectionCount);
                    // A school with id 0 and a name, such as the district entry, gets the
                    // dashboard_header drawable instead of a text title and icon.
                    if (school.getId() == 0 && !name.equals("")) {
                        sections.add(new SectionedGridRecyclerViewAdapter.Section(sectionCount, null, R.drawable.dashboard_header, null));
                    } else {
                        sections.add(new SectionedGridRecyclerViewAdapter.Section(sectionCount, name, -1, schoolIcon));
                    }
                }

                sectionCount++;
            }

            mDashboardAdapter.update(mDashboardData);

            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
            SectionedGridRecyclerViewAdapter sectionedAdapter = new
                    SectionedGridRecyclerViewAdapter(getActivity(), R.layout.dashboard_section_header, R.id.dashboard_section_header_text, getResources().getColor(R.color.dashboardSectionHeaderTextColor), R.id.dashboard_section_header_image, R.id.dashboard_section_header_school_image, R.id.dashboard_section_header_text_container, mDashboardView, mDashboardAdapter);

            sectionedAdapter.setSections(sections.toArray(dummy));

            mDashboardView.setAdapter(sectionedAdapter);

            // On a first run, when the district asks for it and more than one school is selected,
            // the first settings item of the sorted response is opened through
            // showSchoolsSelection.
            if (district != null && Common.isFirstRun() && schools.size() > 1 && response.length > 0 && district.getShowSchoolSelectionOnFirstRun()) {


                for (int i = 0; i < response.length; i++) {
                    if (response[i].getType() == NavigationItem.NavigationItemType.NAV_SETTINGS) {
                        showSchoolsSelection(response[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * schoolsShown limits this to one opening per fragment instance, since onResponse can run
     * several times.
     */
    private void showSchoolsSelection(NavigationItem item) {
        if (!this.schoolsShown) {
            itemClicked(item);
            this.schoolsShown = true;
        }
    }

    @Override
    public void onErrorResponse() {
    }

    /**
     * The host must be MainActivity; the item is selected there by its id.
     */
    @Override
    public void itemClicked(NavigationItem item) {
        Log.d(App.getTag(), item.getTitle());
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.selectItem(item.getId());
    }

    @Override
    public String getTitle() {
        return "Dashboard";
    }
}
