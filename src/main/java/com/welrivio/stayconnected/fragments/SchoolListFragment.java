/*
 * Lists the district's schools. On the first onCreateView the fragment uses a saved array if there
 * is one, or else asks WebService for the list. onResponse sorts the schools by id, saves them
 * through Common, then fetches district info before filling the adapter. If no school has id 0, it
 * adds a main-office entry built from the district info at the top. Tapping a row opens
 * SchoolItemDetailFragment on the back stack, and mSchoolData is what onSaveInstanceState stores.
 */
package com.welrivio.stayconnected.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.SchoolListAdapter;
import com.welrivio.stayconnected.data.DirectoryEntry;
import com.welrivio.stayconnected.data.DistrictInfo;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SchoolListFragment extends WelriVioFragment implements IWebServiceCallback<School[]> {

    /**
     * mSelf keeps the inflated view, so returning from the back stack reuses it instead of
     * inflating and fetching again.
     */
    private View mSelf;
    private School[] mSchoolData;
    private static String ARG_SCHOOL_DATA = "ARG_SCHOOL_DATA";
    
    public static SchoolListFragment newInstance() {
    	SchoolListFragment frag = new SchoolListFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);
        
        return frag;
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only a non-empty array is saved, so a fragment that never got data fetches again after
		// recreation.
		if (mSchoolData != null && mSchoolData.length > 0)
			outState.putSerializable(ARG_SCHOOL_DATA, mSchoolData);
	}
	
    public SchoolListFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView mSchoolList;
    private SchoolListAdapter mSchoolListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per instance, and every later call returns the cached view.
        if (mSchoolList == null) {
            // Inflate the layout for this fragment
            mSelf = inflater.inflate(R.layout.fragment_school_list, container, false);

            mSchoolList = (ListView) mSelf.findViewById(R.id.school_list);
            mSchoolList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row comes from the adapter, so position 0 may be the synthesized main
                    // office.
                    School school = (School)adapterView.getAdapter().getItem(position);
                    SchoolItemDetailFragment schoolDetailFmt = SchoolItemDetailFragment.newInstance(school);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    transaction.replace(R.id.content_frame, schoolDetailFmt, schoolDetailFmt.getTitle());
                    // Adding the transaction to the back stack makes Back return to this list
                    // rather than leave the screen.
                    transaction.addToBackStack(null);

                    // Commit the transaction
                    transaction.commit();
                }
            });
         
            mSchoolListAdapter = new SchoolListAdapter(getActivity());
            mSchoolList.setAdapter(mSchoolListAdapter);
            
            // When the saved bundle lacks the key, getSerializable yields null and the list is
            // fetched again.
            if(savedInstanceState != null) {
            	mSchoolData = (School[])savedInstanceState.getSerializable(ARG_SCHOOL_DATA);
            }
            
            if(mSchoolData != null && mSchoolData.length > 0) {
            	// Restored data goes through onResponse again: it is re-sorted and district info
            	// is requested, but the school list is not.
            	onResponse(mSchoolData);
                
                Log.d(App.getTag(), "got saved data");
            }
            else {
            	WebService.getSchoolsList(this, true);
            }
        }

        return mSelf;
    }
    
    @Override
    public String getTitle() { return "Schools"; }


	@Override
	public void onResponse(final School[] response) {
		if(response != null) {
			// The schools are sorted in place by ascending id, so ids 5, 0, 3 become 0, 3, 5. The
			// comparator uses explicit comparisons instead of subtraction. The sorted array later
			// becomes mSchoolData.
			Arrays.sort(response, new Comparator<School>() {
				@Override
				public int compare(School s1, School s2) {
					return (s1.getId() == s2.getId()) ? 0 : s1.getId() > s2.getId() ? 1 : -1;
				}
			});

			// response - set of schools
			Common.saveAllSchoolList(new ArrayList<>(Arrays.asList(response)));

            // Clearing here empties the list while district info loads, so stale rows do not stay
            // on screen.
            mSchoolListAdapter.clear();

			// The nested callback shares this fragment's progress bar and retry button.
			WebService.getDistrictInfo(new IWebServiceCallback<DistrictInfo>() {
				@Override
				public ProgressBar getProgressbar() {
					return SchoolListFragment.this.getProgressbar();
				}

				@Override
				public Button getRetryButton() {
					return SchoolListFragment.this.getRetryButton();
				}

				@Override
				public void onResponse(DistrictInfo districtInfoResponse) {
					mSchoolListAdapter.clear();

					// mSchoolData is set only once district info answers or fails, so a state save
					// before then keeps the previous value.
					mSchoolData = response;
					mSchoolListAdapter.addAll(response);

					// A school with id 0 from the server counts as the main office, and in that
					// case none is synthesized.
					boolean found = false;
					for(School s : response) {
						if(s.getId() == 0) {
							found = true;
							break;
						}
					}
					
					if(!found) {
						// The main office is built from district fields, with the district info
						// text as its hours and id 0.
						School mainOffice = new School();
						mainOffice.setAddressLine1(districtInfoResponse.getAddressLine1());
						mainOffice.setAddressLine2(districtInfoResponse.getAddressLine2());
						mainOffice.setCity(districtInfoResponse.getCity());
						mainOffice.setEmail(districtInfoResponse.getGeneralEmail());
						mainOffice.setId(0);
						mainOffice.setName(districtInfoResponse.getName());
						mainOffice.setPhoto(districtInfoResponse.getPhotoUrl());
						mainOffice.setSlug(districtInfoResponse.getSlug());
						mainOffice.setState(districtInfoResponse.getState());
						mainOffice.setZipCode(districtInfoResponse.getZipCode());
						mainOffice.setHours(districtInfoResponse.getInfo());
						
						// The fax entry comes before the phone entry, and each is added only when
						// not blank. If both are blank the result is an empty array, not null, so
						// the detail screen shows no phone list.
						ArrayList<DirectoryEntry> dirs = new ArrayList<>();
						
						if(!Common.isNullOrWhitespace(districtInfoResponse.getFaxNumber())) {
							DirectoryEntry entry = new DirectoryEntry();
							entry.setPhone(districtInfoResponse.getFaxNumber());
							entry.setTypeName("Fax");
							dirs.add(entry);
						}

						if(!Common.isNullOrWhitespace(districtInfoResponse.getPhoneNumber())) {
							DirectoryEntry entry = new DirectoryEntry();
							entry.setPhone(districtInfoResponse.getPhoneNumber());
							entry.setTypeName("Phone");
							dirs.add(entry);
						}

						mainOffice.setDirectory(dirs.toArray(new DirectoryEntry[dirs.size()]));
						
						// The main office is inserted at position 0 so it is the first row.
						mSchoolListAdapter.insert(mainOffice, 0);
					}
				}

				@Override
				public void onErrorResponse() {
					// If district info fails, the schools are still shown, only without a
					// main-office row.
					mSchoolListAdapter.clear();
					mSchoolData = response;
					mSchoolListAdapter.addAll(response);					
				}
			});
		}
	}

	/**
	 * A failed school request changes nothing here. The list stays empty and mSchoolData stays
	 * null, so nothing is saved.
	 */
	@Override
	public void onErrorResponse() {
	}
}
