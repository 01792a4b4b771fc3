/*
 * Lists the user's notifications, fetched from WebService or restored from saved state, and opens
 * a NotificationDetailFragment for the one tapped. onCreateView builds the view once per instance,
 * then either replays a saved array through onResponse or requests the list. onResponse appends to
 * both mNotificationData and the adapter, then shows either the list or a no-notifications
 * message. onSaveInstanceState writes mNotificationData out as an array.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.NotificationListAdapter;
import com.welrivio.stayconnected.data.Notification;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationListFragment extends WelriVioFragment
        implements IWebServiceCallback<Notification[]> {
    /**
     * Bundle key for the saved notification array read back in onCreateView.
     */
    private static String ARG_NOTIFICATION_ARRAY = "ARG_NOTIFICATION_ARRAY";

    private ListView mNotificationList;
    private NotificationListAdapter mAdapter;
    private TextView mNoNotificationText;

    private View mSelf;
    /**
     * Holds the same items as the adapter, kept for saving state; it stays null until the first
     * response, so nothing is saved before then.
     */
    private List<Notification> mNotificationData;

    public static NotificationListFragment newInstance() {
        NotificationListFragment fragment = new NotificationListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    public NotificationListFragment() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mNotificationData == null) return;
        outState.putSerializable(ARG_NOTIFICATION_ARRAY, mNotificationData.toArray(new Notification[0]));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; later calls return it without fetching again.
        if (mNotificationList == null) {
            mSelf = inflater.inflate(R.layout.fragment_notification_list, container, false);
            mNotificationList = (ListView) mSelf.findViewById(R.id.notification_list);
            mNoNotificationText = (TextView) mSelf.findViewById(R.id.no_notifications);

            mNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    Notification notification = (Notification) parent.getItemAtPosition(position);
                    // The whole object is passed so the detail screen can show it without another
                    // request.
                    NotificationDetailFragment detailFragment = NotificationDetailFragment.newInstance(notification);
                    getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.content_frame, detailFragment, detailFragment.getTitle())
                            .commit();
                }
            });

            mAdapter = new NotificationListAdapter(getActivity());
            mNotificationList.setAdapter(mAdapter);

            Notification[] data = null;
            if (savedInstanceState != null) {
                data = (Notification[]) savedInstanceState.getSerializable(ARG_NOTIFICATION_ARRAY);
                Log.d(App.getTag(), "got saved data");
            }

            // A saved array goes through onResponse, so adapter, data list and visibility are set
            // as for a fresh response.
            if (data != null) {
                onResponse(data);
            } else {
                loadNotifications();
            }
        }

        return mSelf;
    }


    private void loadNotifications() {

        WebService.getNotifications(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResponse(Notification[] response) {
        // Each response is appended rather than replacing earlier items; a null response changes
        // nothing.
        if (response != null)
        {
            if(mNotificationData == null) mNotificationData = new ArrayList<>();
            mNotificationData.addAll(Arrays.asList(response));
            mAdapter.addAll(response);

            //Handle no notification text
            mNoNotificationText.setVisibility(mNotificationData.size() == 0 ? View.VISIBLE : View.GONE );
            // List and message toggle as a pair: an empty array as the first response shows only
            // the message.
            mNotificationList.setVisibility(mNotificationData.size() == 0 ? View.GONE : View.VISIBLE );
        }
    }

    @Override
    public void onErrorResponse() {

    }

    @Override
    public String getTitle() {
        return "Notifications";
    }

}
