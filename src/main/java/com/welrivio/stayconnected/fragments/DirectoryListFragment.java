/*
 * Lists school directory entries and opens the phone dialer for the tapped one. The entries are
 * passed in through newInstance and kept in mData rather than in the arguments, so after a
 * re-creation they come back only from the saved instance state. onCreateView builds the list once
 * per instance and fills the adapter through load when there is data.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.SchoolDirectoryAdapter;
import com.welrivio.stayconnected.data.DirectoryEntry;

public class DirectoryListFragment extends WelriVioFragment {
    private static String ARG_DIRECTORY_DATA = "ARG_DIRECTORY_DATA";
    private ListView mDirectoryList;
    private SchoolDirectoryAdapter mSchoolDirectoryAdapter;
    private View mSelf;
    private DirectoryEntry[] mData;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DirectoryListFragment() {

    }

    /**
     * mData is stored on the instance, and the arguments bundle stays empty.
     */
    public static DirectoryListFragment newInstance(DirectoryEntry[] directoryData) {
        DirectoryListFragment fragment = new DirectoryListFragment();
        fragment.mData = directoryData;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mData != null && mData.length > 0) {
            savedInstanceState.putSerializable(ARG_DIRECTORY_DATA, mData);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance; later calls return the same view.
        if (mDirectoryList == null) {
            mSelf = inflater.inflate(R.layout.fragment_directory_list, container, false);

            mDirectoryList = (ListView)mSelf.findViewById(R.id.directory_list);
            mDirectoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DirectoryEntry item =(DirectoryEntry)parent.getItemAtPosition(position);

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only puts the number into the dialer and does not place the
                    // call. The resolveActivity check means nothing is started when no app can
                    // handle the intent.
                    intent.setData(Uri.parse("tel:" + item.getPhone()));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Log.d(App.getTag(), "No activity found.");
                    }
                }
            });

            mSchoolDirectoryAdapter = new SchoolDirectoryAdapter(getActivity());
            mDirectoryList.setAdapter(mSchoolDirectoryAdapter);

            if (savedInstanceState != null) {
                mData = (DirectoryEntry[])savedInstanceState.getSerializable(ARG_DIRECTORY_DATA);
            }

            // With neither passed nor saved data, the list stays empty.
            if (mData != null && mData.length > 0) {
                load();
                Log.d(App.getTag(), "got saved data");
            }
        }




        return mSelf;
    }

    /**
     * Replaces the adapter contents with mData; onCreateView must have created the adapter first.
     */
    public void load() {
        mSchoolDirectoryAdapter.clear();
        mSchoolDirectoryAdapter.addAll(mData);
    }

    @Override
    public String getTitle() {
        return "School Directory";
    }
}
