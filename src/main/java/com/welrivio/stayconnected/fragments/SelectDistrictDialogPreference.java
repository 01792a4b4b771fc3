/*
 * A dialog listing the districts fetched from WebService, with a text box that filters the list.
 * Tapping a district only notifies the listener registered through setDistrictSelectedListener.
 * Responses are also stored in Common as a map keyed by district id. The dialog has no positive
 * button, and it has no negative button while no district is selected yet.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.OnDistrictSelectedListener;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.DistrictListAdapter;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SelectDistrictDialogPreference extends DialogPreference implements AdapterView.OnItemClickListener,
                                                                                IWebServiceCallback<District[]> {
    private ListView mDistrictListView;
    private DistrictListAdapter mDistrictAdapter;
    private Button mRetryButton;
    private ProgressBar mProgressBar;
    private OnDistrictSelectedListener mDistrictSelectedListener;

    public SelectDistrictDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_select_district);
        
        District district = Common.getSelectedDistrict();
        
        // A null text removes the positive button, because a choice is made by tapping a row.
        setPositiveButtonText(null);

        // The selection is read once, at construction. With none chosen yet, the Cancel button is
        // also removed.
        if(district == null)
        	setNegativeButtonText(null);
    }

    public void ShowDialog() {
        showDialog(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mDistrictListView = view.findViewById(R.id.district_list);
        mDistrictListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mRetryButton = view.findViewById(R.id.retry);
        mProgressBar = view.findViewById(R.id.progress_indicator);

        final EditText edittext = (EditText) view.findViewById(R.id.district_filter);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each keystroke re-filters the adapter, and DistrictListAdapter's filter decides
                // what matches.
                mDistrictAdapter.getFilter().filter(s);
            }
        });

        // The adapter uses the application context, not the dialog's context.
        mDistrictAdapter = new DistrictListAdapter(App.getAppContext());
        mDistrictListView.setAdapter(mDistrictAdapter);
        mDistrictListView.setOnItemClickListener(this);

        // The request is made after the adapter exists, because onResponse adds to it.
        WebService.getDistricts(this);
    }

    public void setDistrictSelectedListener(OnDistrictSelectedListener listener) {
        mDistrictSelectedListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        District district = mDistrictAdapter.getItem(position);
        // Without a listener a tap does nothing, and this method never dismisses the dialog.
        if(mDistrictSelectedListener != null) {
            mDistrictSelectedListener.districtSelected(district);
        }
    }

	@Override
	public ProgressBar getProgressbar() {
		return mProgressBar;
	}

	@Override
	public Button getRetryButton() {
		return mRetryButton;
	}

	@Override
	public void onResponse(District[] response) {
		if(response != null) {
			// The map is keyed by district id, so for duplicate ids the later district wins. The
			// adapter still receives the full array in server order.
			Map<String, District> idToDistrictMap = new HashMap<>(response.length);
			for(int i = 0; i < response.length; i++) {
				idToDistrictMap.put(response[i].getId(), response[i]);
			}
			
			Common.setDistricts(idToDistrictMap);
            mDistrictAdapter.addAll(Arrays.asList(response));
            mDistrictAdapter.notifyDataSetChanged();
		}		
	}

	@Override
	public void onErrorResponse() {
	}

}
