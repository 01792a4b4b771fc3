/*
 * A dialog preference for choosing which schools to follow. On each bind it fetches the school
 * list and puts a district main-office row (id 0) first, which is always checked. It then checks
 * the rows for schools Common already holds as selected. The positive button saves every checked
 * row, including the main office. Any button then clears the first-run flag and posts
 * "updateNavigation" on the app bus.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchoolSelectionDialogPreference extends DialogPreference implements DialogInterface.OnClickListener {
    
	private ProgressBar mProgressBar;
    private Button mRetryButton;
    private ListView mSchoolsListView;
    private ArrayAdapter<School> mSchoolsSelectListAdapter;
    private District mDistrict;
    private CheckBox mCheckAll;

    public SchoolSelectionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nothing is written to SharedPreferences by the preference itself; onClick saves the
        // selection through Common.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_select_schools);
    }
        
    /**
     * This public wrapper opens the dialog through the protected showDialog with no saved state.
     */
    public void ShowDialog() {
        showDialog(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        // The district is read on every bind, and its name labels the main-office row when the
        // response arrives.
        mDistrict = Common.getSelectedDistrict();
        mSchoolsListView = view.findViewById(R.id.schools_list);
        mRetryButton = view.findViewById(R.id.retry);
        mProgressBar = view.findViewById(R.id.progress_indicator);
        mCheckAll = (CheckBox) view.findViewById(R.id.checkall);
        
        // The ArrayAdapter shows each School's toString in a checkable row.
        mSchoolsSelectListAdapter = 
        		new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<School>());

        mSchoolsListView.setAdapter(mSchoolsSelectListAdapter);
        mSchoolsListView.setItemsCanFocus(false);
        mSchoolsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        // the main office entry always stays checked
        mSchoolsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView toggles the row before calling this listener, so re-checking row 0 here
				// keeps the main office from being unchecked.
				if(position == 0) {
					mSchoolsListView.setItemChecked(position, true);
				}
			}
		});
        
        mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// The loop starts at 1 so "check all" never touches the main office.
				for(int i = 1; i < mSchoolsSelectListAdapter.getCount(); i++) {
					mSchoolsListView.setItemChecked(i, isChecked);
				}
			}
        });

        WebService.getSchoolsList(new IWebServiceCallback<School[]>() {
			@Override
			public ProgressBar getProgressbar() {
				return mProgressBar;
			}

			@Override
			public Button getRetryButton() {
				return mRetryButton;
			}

			@Override
			public void onResponse(School[] response) {
				// Clearing first keeps repeated responses from duplicating rows.
				mSchoolsSelectListAdapter.clear();
				
				// set up main office entry
				School mainOffice = new School();
				mainOffice.setName(mDistrict.getName());
				mainOffice.setId(0);
				
				mSchoolsSelectListAdapter.add(mainOffice);
				mSchoolsSelectListAdapter.addAll(response);
				mSchoolsListView.setItemChecked(0, true);
				
				// The list is saved before the current selection is read. The contains check
				// relies on School.equals to match saved schools with fresh ones.
				Common.saveAllSchoolList(new ArrayList<>(Arrays.asList(response)));
				List<School> selectedSchools = Common.getSelectedSchools();
				
				for(int i = 1; i < mSchoolsSelectListAdapter.getCount(); i++) {
					School school = mSchoolsSelectListAdapter.getItem(i);
					mSchoolsListView.setItemChecked(i, selectedSchools.contains(school));
				}
				
				mSchoolsSelectListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse() {

			}
		}, false);
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ArrayList<School> selectedSchools = new ArrayList<School>();
            // The keys are row positions and the values are their check state. A row that was
            // unchecked stays in the array as false, so valueAt is tested: {0:true, 2:false,
            // 3:true} saves rows 0 and 3.
            SparseBooleanArray checkedItems = mSchoolsListView.getCheckedItemPositions();
            
            if(checkedItems != null) {
            	for(int i = 0; i < checkedItems.size(); i++) {
            		if(checkedItems.valueAt(i)) {
            			selectedSchools.add(mSchoolsSelectListAdapter.getItem(checkedItems.keyAt(i)));
            		}
            	}
            }
            
            // Only the positive button saves. Any other button leaves the stored selection
            // unchanged.
            Common.saveSelectedSchools(selectedSchools);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE) {
            Log.d(App.getTag(), "Cancel");
        }
        
        // This runs for every button, so dismissing with Cancel also ends the first run and
        // refreshes navigation.
        Common.setIsFirstRun(false);
        App.getBus().post("updateNavigation");
    }
}
