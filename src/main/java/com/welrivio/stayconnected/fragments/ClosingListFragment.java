/*
 * Lists school closings and delays and opens a detail fragment for the tapped row. The rows come
 * from WebService, or from the array saved in onSaveInstanceState when the fragment is recreated.
 * Both routes go through onResponse, which adds each batch to mClosingsData and to the adapter
 * together, so what gets saved matches what is on screen. The root view is built once and returned
 * again afterwards, so returning from a detail screen neither rebuilds the list nor fetches it
 * again.
 */
package com.welrivio.stayconnected.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.MainActivity;
import com.welrivio.stayconnected.adapters.ClosingsListAdapter;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClosingListFragment extends WelriVioFragment implements IWebServiceCallback<SchoolClosing[]>
{
	private static String ARG_CLOSINGS_ARRAY = "ARG_CLOSINGS_ARRAY";
	/**
	 * The inflated root, kept so the same view is returned on later onCreateView calls.
	 */
	private View mSelf;
	private ListView mClosingsList;
	/**
	 * Copy of the rows for onSaveInstanceState; it stays null until a non-null response arrives.
	 */
	private List<SchoolClosing> mClosingsData;
	private ClosingsListAdapter mAdapter;
	
	public ClosingListFragment()
	{
	}
	
	public static ClosingListFragment newInstance()
	{
		ClosingListFragment fragment = new ClosingListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mClosingsData != null)
		{
			// Stored as an array, and onCreateView casts it back to SchoolClosing[].
			outState.putSerializable(ARG_CLOSINGS_ARRAY, mClosingsData.toArray(new SchoolClosing[mClosingsData.size()]));
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The host must be a MainActivity. The title is reset whenever the view is requested.
    	MainActivity activity = (MainActivity)getActivity();
        activity.setTitle(getTitle());

        // Only the first call sets up the view, adapter and click listener.
        if (mClosingsList == null)
        {
        	mSelf = inflater.inflate(R.layout.fragment_closings_list, container,  false);
        	mClosingsList = (ListView)mSelf.findViewById(R.id.closings_list);
            mAdapter = new ClosingsListAdapter(getActivity());
    		mClosingsList.setAdapter(mAdapter);
    		
    		SchoolClosing[] data = null;
    		if (savedInstanceState != null)
    		{
    			data = (SchoolClosing[])savedInstanceState.getSerializable(ARG_CLOSINGS_ARRAY);
    			Log.d(App.getTag(), "got saved data");
    		}
    		// Saved rows are shown directly and no request is made.
    		if (data != null)
    		{
    			onResponse(data);
    		}
    		else
    		{
    			loadSchoolClosings();
    		}
    		
			mClosingsList.setOnItemClickListener(
				    new AdapterView.OnItemClickListener() 
				    {			 
					    @Override
					    public void onItemClick( AdapterView<?> parent, View item, int position, long id) 
					    {
					    	SchoolClosing c = (SchoolClosing)parent.getAdapter().getItem(position);
					    	ClosingDetailFragment fragment = ClosingDetailFragment.newInstance(c);
					    	FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							// The detail replaces the content frame under its own title as tag,
							// and addToBackStack makes back return here.
							transaction.replace(R.id.content_frame, fragment, fragment.getTitle());
							transaction.addToBackStack(null);
							transaction.commit();
					    }
			    
				});
        }
        return mSelf;
    }

    private void loadSchoolClosings()
    {
		WebService.getClosings(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
	@Override
	public void onResponse(SchoolClosing[] response) 
	{
		// A null response changes nothing.
		if (response != null)
		{
			if (mClosingsData == null)
			{
				mClosingsData = new ArrayList<SchoolClosing>();
			}
			// Batches accumulate: a second response adds its rows after the existing ones.
			Collections.addAll(mClosingsData, response);
			mAdapter.addAll(response);
		}
	}

	@Override
	public String getTitle()
	{
		return "School Closings";
	}

	@Override
	public void onErrorResponse()
	{
	}
}
