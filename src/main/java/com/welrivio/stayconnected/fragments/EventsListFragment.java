/*
 * Lists events for one school or for all schools, grouped under date headers, and opens a detail
 * fragment when an event is tapped. onCreateView inflates the layout once, caches it in mSelf, and
 * requests events through WebService.getEventData with this fragment as the callback. onResponse
 * uses a background task to map school ids to names, fill each event's school text, and group
 * events by start date in a TreeMap. Each date becomes one section of a SeparatedListAdapter,
 * which is set on the list on the UI thread. The Filter menu item changes mSchoolId and requests
 * events again, so each response replaces the list.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.EventsListAdapter;
import com.welrivio.stayconnected.adapters.SeparatedListAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.EventData;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class EventsListFragment extends WelriVioFragment implements IWebServiceCallback<EventData[]> {
    private ListView mEventsList;
    private View mSelf;
    /**
     * Events grouped by start date, rebuilt as a new TreeMap on each non-empty response; its keys
     * iterate in ascending date order, so sections appear earliest date first.
     */
    Map<LocalDate, List<EventData>> mEvents;
    private static final String ARG_SCHOOL_ID = "school_id";
    /**
     * Default -1; getTitle treats only values above 0 as a particular school, so -1 and 0 both
     * show "All Events".
     */
    private int mSchoolId = -1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EventsListFragment.
     */
    public static EventsListFragment newInstance(int schoolId) {
        EventsListFragment fragment = new EventsListFragment();
        // The field covers use before onCreate, while the argument survives recreation, where
        // onCreate reads it back.
        fragment.mSchoolId = schoolId;
        Bundle args = new Bundle();
        args.putInt(ARG_SCHOOL_ID, schoolId);
        fragment.setArguments(args);
        return fragment;
    }

    public EventsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the key is absent.
        if (getArguments() != null) mSchoolId = getArguments().getInt(ARG_SCHOOL_ID, -1);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and requests data; later calls, such as returning from the
        // detail fragment on the back stack, reuse the same view and its adapter without a new
        // request.
        if(mSelf == null) {
            // Inflate the layout for this fragment
            mSelf = inflater.inflate(R.layout.fragment_events_list, container, false);

            mEventsList = (ListView) mSelf.findViewById(R.id.events_list);
            mEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EventItemDetailFragment eventDetailFragment;
                    eventDetailFragment = EventItemDetailFragment.newInstance((EventData)parent.getAdapter().getItem(position));

                    android.app.FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The detail fragment replaces the content frame, tagged with its own title,
                    // and goes on the back stack so Back returns to this list.
                    ft.replace(R.id.content_frame, eventDetailFragment, eventDetailFragment.getTitle());
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // The result arrives later through onResponse or onErrorResponse.
            WebService.getEventData(this, mSchoolId);
        }

        return mSelf;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A failed request changes nothing, so whatever list was shown before stays.
     */
    @Override
    public void onErrorResponse() { }

    /**
     * Maps ids to names in input order, skips ids not in the map and joins with ", "; ids {0, 5,
     * 9} with names for 0 and 5 give "district, school5", and an empty array gives "".
     */
    public String getSchoolListForIds(int[] schoolIds, HashMap<Integer, String> schools) {
        ArrayList<String> schoolNames = new ArrayList<>();

        for(int id : schoolIds) {
            if(schools.containsKey(id)) {
                schoolNames.add(schools.get(id));
            }
        }

        return StringUtils.join(schoolNames, ", ");
    }

    @Override
    public void onResponse(EventData[] events) {
        if(events == null || events.length == 0) {
            // No events: the previous list must not stay under the new title.
            mEventsList.setAdapter(null);
            return;
        }

        // Grouping runs off the main thread; onPostExecute then sets the adapter on the main
        // thread.
        new AsyncTask<Object, Object, SeparatedListAdapter>() {
            @Override
            protected SeparatedListAdapter doInBackground(Object... objects) {
                HashMap<Integer, String> schoolMap = new HashMap<>();
                District district = Common.getSelectedDistrict();

                for(School school : Common.getAllSchools()) {
                    schoolMap.put(school.getId(), school.getName());
                }

                // Id 0 stands for the district itself; it is put after the schools, so it wins
                // over any school with id 0.
                schoolMap.put(0, district.getName());

                // The fragment may have been detached by now; returning null skips the list
                // update.
                Activity activity = getActivity();
                if(activity == null) {
                    return null;
                }

                SeparatedListAdapter sectionedAdapter = new SeparatedListAdapter(activity);

                mEvents = new TreeMap<>();

                for (EventData eventData : events) {
                    eventData.setSchoolsList(getSchoolListForIds(eventData.getSchools(), schoolMap));

                    // Events are grouped by start date only, so a multi-day event appears under
                    // its first day.
                    LocalDate startDate = eventData.getStartDate().toLocalDate();

                    // A list is created the first time a date is seen; within a day, events keep
                    // their response order.
                    if (!mEvents.containsKey(startDate)) {
                        mEvents.put(startDate, new ArrayList<EventData>());
                    }

                    mEvents.get(startDate).add(eventData);
                }

                for (LocalDate date : mEvents.keySet()) {
                    EventsListAdapter adapter = new EventsListAdapter(activity);
                    adapter.addAll(mEvents.get(date));
                    // Headers use MM/dd/yyyy, so month 3 day 7 gives a header starting "03/07/".
                    sectionedAdapter.addSection(date.toString("MM/dd/yyyy"), adapter);
                }

                return sectionedAdapter;
            }

            @Override
            protected void onPostExecute(SeparatedListAdapter sectionedAdapter) {
                if(sectionedAdapter == null) {
                    return;
                }

                mEventsList.setAdapter(sectionedAdapter);
            }
        }.execute();
    }

    @Override
    public String getTitle() {
        // Linear search by id; with no match it falls through to "All Events".
        if(mSchoolId > 0) {
            List<School> schools = Common.getAllSchools();
            for(int i = 0; i < schools.size(); i++) {
                School school = schools.get(i);

                if(school.getId() == mSchoolId) {
                    return school.getName() + " Events";
                }
            }
        }

        return "All Events";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 20 is the one matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 20, 1, "Filter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 20:
                Common.showSchoolSelectionDialog(getActivity(), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's which value becomes the school id, is saved to the
                        // arguments so recreation keeps the filter, and triggers a new request
                        // plus a subtitle update from getTitle.
                        mSchoolId = which;
                        getArguments().putInt(ARG_SCHOOL_ID, mSchoolId);
                        WebService.getEventData(EventsListFragment.this, mSchoolId);
                        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(getTitle());
                    }
                });

                return true;
            default:
                // Other items are left to the host to handle.
                return false;
        }
    }
}
