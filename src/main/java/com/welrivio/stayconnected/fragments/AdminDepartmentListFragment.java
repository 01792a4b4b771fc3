/*
 * Lists district departments and opens a detail fragment for the row the user taps. The rows come
 * either from WebService or, after recreation, from the array saved in onSaveInstanceState. Both
 * routes go through onResponse, which adds the rows to mAdminDepartmentsData and to the adapter
 * together, so the list that gets saved matches what is shown. The root view is built only once
 * and then returned again, so coming back from the back stack does not fetch the data again.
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
import com.welrivio.stayconnected.adapters.AdminDepartmentsListAdapter;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminDepartmentListFragment extends WelriVioFragment implements IWebServiceCallback<AdminDepartment[]>
{
	private static String ARG_ADMINDEPARTMENTS_ARRAY = "ARG_ADMINDEPARTMENTS_ARRAY";
	/**
	 * The inflated root, kept so later onCreateView calls return the same view.
	 */
	private View mSelf;
	private ListView mAdminDepartmentsList;
	/**
	 * Mirrors the adapter's rows so they can be saved; it stays null until the first non-null
	 * response.
	 */
	private List<AdminDepartment> mAdminDepartmentsData;
	private AdminDepartmentsListAdapter mAdapter;
	
	public AdminDepartmentListFragment()
	{
	}
	
	public static AdminDepartmentListFragment newInstance()
	{
		AdminDepartmentListFragment fragment = new AdminDepartmentListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mAdminDepartmentsData != null)
		{
			// Saved as an array, and onCreateView casts it back to AdminDepartment[].
			outState.putSerializable(ARG_ADMINDEPARTMENTS_ARRAY, mAdminDepartmentsData.toArray(new AdminDepartment[mAdminDepartmentsData.size()]));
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
    	// The host must be a MainActivity. The title is set again each time the view is requested,
    	// including on return from the back stack.
    	MainActivity activity = (MainActivity)getActivity();
        activity.setTitle(getTitle());

        // Only the first call builds the view, adapter and listener; later calls skip straight to
        // the return.
        if (mAdminDepartmentsList == null)
        {
        	mSelf = inflater.inflate(R.layout.fragment_admindepartments_list, container,  false);
        	mAdminDepartmentsList = (ListView)mSelf.findViewById(R.id.departments_list);
            mAdapter = new AdminDepartmentsListAdapter(getActivity());
    		mAdminDepartmentsList.setAdapter(mAdapter);
    		
    		AdminDepartment[] data = null;
    		if (savedInstanceState != null)
    		{
    			data = (AdminDepartment[])savedInstanceState.getSerializable(ARG_ADMINDEPARTMENTS_ARRAY);
    			Log.d(App.getTag(), "got saved data");
    		}
    		// Restored rows skip the network request.
    		if (data != null)
    		{
    			onResponse(data);
    		}
    		else
    		{
    			loadAdminDepartments();
    		}
    		
			mAdminDepartmentsList.setOnItemClickListener(
				    new AdapterView.OnItemClickListener() 
				    {			 
					    @Override
					    public void onItemClick( AdapterView<?> parent, View item, int position, long id) 
					    {
					    	AdminDepartment c = (AdminDepartment)parent.getAdapter().getItem(position);
					    	AdminDepartmentDetailFragment fragment = AdminDepartmentDetailFragment.newInstance(c);
					    	FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							// Replaces the shared content frame and tags it with the detail
							// fragment's title. The back stack entry lets back return to this
							// list.
							transaction.replace(R.id.content_frame, fragment, fragment.getTitle());
							transaction.addToBackStack(null);
							transaction.commit();
					    }
			    
				});
        }
        return mSelf;
    }

    private void loadAdminDepartments()
    {
		WebService.getAdminDepartments(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
	@Override
	public void onResponse(AdminDepartment[] response) 
	{
		// A null response is ignored.
		if (response != null)
		{
			if (mAdminDepartmentsData == null)
			{
				mAdminDepartmentsData = new ArrayList<AdminDepartment>();
			}
			// Rows are appended, not replaced: two responses of 3 and 2 departments give 5 rows.
			Collections.addAll(mAdminDepartmentsData, response);
			mAdapter.addAll(response);
		}
	}

	@Override
	public String getTitle()
	{
		return "District Departments";
	}
	@Override
	public void onErrorResponse()
	{
	}
}
