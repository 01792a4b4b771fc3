/*
 * Shows one event's details as list rows and lets the user add the event to a calendar app. The
 * event travels as a serialized argument from newInstance and is restored into mEvent in onCreate.
 * onCreateView reads it to build title, date/time, optional location and optional HTML directions
 * rows. addEventToCalendar reads it when the floating button is tapped. It fills an insert intent
 * with times and an all-day flag, and launches it only if isCallable finds a handler; otherwise it
 * shows an alert dialog.
 */
package com.welrivio.stayconnected.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.EventDetailListAdapter;
import com.welrivio.stayconnected.data.EventData;
import com.welrivio.stayconnected.data.EventDetailRow;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Use the {@link EventItemDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventItemDetailFragment extends WelriVioFragment {
    /**
     * Tag used for debug log output.
     */
    private static final String TAG = "EventItemDetailFragment";

    // the fragment initialization parameters
    private static final String ARG_EVENT = "event";

    /**
     * List that receives the EventDetailRow entries built in onCreateView.
     */
    private ListView mEventDetailList;
    /**
     * Event being shown; set from the arguments in onCreate and read by both onCreateView and
     * addEventToCalendar, so both depend on onCreate having run first.
     */
    private EventData mEvent;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EventItemDetailFragment.
     */
    public static EventItemDetailFragment newInstance(EventData event) {
        EventItemDetailFragment fragment = new EventItemDetailFragment();
        Bundle args = new Bundle();
        // Keeping the event in the arguments bundle rather than only a field lets it come back
        // when the framework recreates the fragment through the empty constructor; this needs
        // EventData to be Serializable.
        args.putSerializable(ARG_EVENT, event);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Recreation by the framework uses this constructor, so all state must come from the
     * arguments.
     */
    public EventItemDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mEvent = (EventData) getArguments().getSerializable(ARG_EVENT);
            Log.d(TAG, "eventId: " + mEvent.getEventID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_item_detail, container, false);

        FloatingActionButton btn = view.findViewById(R.id.fab);
        mEventDetailList = (ListView)view.findViewById(R.id.event_detail_list);

        // Null location or directions become empty strings, so the trimmed-length checks below
        // only have to handle blank text; a value of only spaces gives trimmed length 0 and its
        // row is left out.
        String location = mEvent.getLocationName() == null ? "" : mEvent.getLocationName();
        String directions = mEvent.getDirections() == null ? "" : mEvent.getDirections();

        EventDetailListAdapter adapter = new EventDetailListAdapter(App.getAppContext());
        List<EventDetailRow> rows = new ArrayList<>();
        // Title and Date/Time rows are always added first, in that order; each row carries the
        // event id, and the last argument is true only for the directions row, whose value is an
        // HTML page.
        rows.add(new EventDetailRow(mEvent.getEventID(), "Title", mEvent.getEventName(), false));
        rows.add(new EventDetailRow(mEvent.getEventID(), "Date/Time", Common.formatEventDateTimeIncludeDate(mEvent), false));

        if(location != null && location.trim().length() > 0) {
            rows.add(new EventDetailRow(mEvent.getEventID(), "Location", location, false));
        }

        if(directions != null && directions.trim().length() > 0) {
            // Directions are wrapped in a full HTML page with the asset stylesheet, a device-width
            // viewport that allows user zoom, and a base href of the site URL plus "/", so a
            // relative link such as "maps/a.png" in the directions resolves under the website.
            directions = String.format(
                            "<html>" +
                            "<head>" +
                            "<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" +
                            "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                            "<base href=\"%s\">" +
                            "</head>" +
                            "<body>" +
                            "<div>%s</div>" +
                            "</body>" +
                            "</html>", Common.getBaseWebsiteUrl() + "/", directions);

            rows.add(new EventDetailRow(mEvent.getEventID(), "More Information (Directions)", directions, true));
        }

        // All rows are added before the adapter is attached to the list.
        adapter.addAll(rows);
        mEventDetailList.setAdapter(adapter);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEventToCalendar();
            }
        });

        return view;
    }

    /**
     * Builds an ACTION_INSERT intent on the calendar events URI, which opens a calendar app with a
     * pre-filled new event that the user still confirms there.
     */
    public void addEventToCalendar() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        intent.putExtra(CalendarContract.Events.TITLE, mEvent.getEventName());

        // Location and description are sent only when non-null; the description is the raw
        // directions text, not the HTML page built for display.
        if(mEvent.getLocationName() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, mEvent.getLocationName());
        }

        if(mEvent.getDirections() != null) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, mEvent.getDirections());
        }

        // Only the start date is required; a missing start time becomes midnight, a missing end
        // date becomes the start date, and a missing end time becomes the start time.
        boolean hasStartTime = mEvent.getStartTime() != null;
        boolean hasEndDate = mEvent.getEndDate() != null;
        boolean hasEndTime = mEvent.getEndTime() != null;

        LocalDate startDate = mEvent.getStartDate().toLocalDate();
        LocalTime startTime = hasStartTime ? mEvent.getStartTime().toLocalTime() : LocalTime.MIDNIGHT;
        LocalDate endDate = hasEndDate ? mEvent.getEndDate().toLocalDate() : startDate;
        LocalTime endTime = hasEndTime ? mEvent.getEndTime().toLocalTime() : startTime;

        // GregorianCalendar months are zero-based, Joda months are one-based
        GregorianCalendar startCal = new GregorianCalendar(startDate.getYear(), startDate.getMonthOfYear() - 1, startDate.getDayOfMonth(), startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute());
        // The GregorianCalendar constructor reads these fields in the device's default time zone,
        // so the millis sent are the event's local wall-clock times.
        GregorianCalendar endCal = new GregorianCalendar(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth(), endTime.getHourOfDay(), endTime.getMinuteOfHour(), endTime.getSecondOfMinute());

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis());
        // The end is sent only when strictly after the start; with no end date and no end time,
        // endCal equals startCal and the calendar app picks its own end.
        if(endCal.getTimeInMillis() > startCal.getTimeInMillis()) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCal.getTimeInMillis());
        }

        // An event with no times at all, or with both times at exactly 00:00, is sent as all-day.
        if(startTime.equals(LocalTime.MIDNIGHT) && endTime.equals(LocalTime.MIDNIGHT)) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }

        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        // Checked first because startActivity with no matching activity throws instead of
        // returning.
        if(isCallable(intent)) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("No calendar application was found that could service your request.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, the same set
     * an implicit startActivity can reach; any match returns true.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public String getTitle() {
        return "Event Detail";
    }
}
