/*
 * Lists all staff and narrows the list by school and by typed text. The view is built on the first
 * onCreateView and reused after that. The staff array comes from saved state or from
 * WebService.getStaffList, which calls back into onResponse. Typed text, a school picked from the
 * menu dialog and a fresh response all go through performFilter, which gives the adapter a
 * combined school-and-text query and updates the action bar subtitle. Tapping an entry hides the
 * keyboard and puts the detail fragment in the content frame on the back stack.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.StaffListAdapter;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;

import java.util.List;

public class StaffListFragment extends WelriVioFragment implements IWebServiceCallback<Staff[]>
{
    /**
     * Bundle keys for the saved staff array and the selected school id.
     */
    private static String ARG_STAFF_ARRAY = "STAFF_ARRAY";
    private static String ARG_SCHOOLID = "ARG_SCHOOLID";

    /**
     * Last array the web service returned. It is saved in onSaveInstanceState, so a recreated
     * fragment can refill the list without a new request.
     */
    private Staff[] mStaffArray;
    private StaffListAdapter mAdapter;
    private ListView mStaffList;
    private EditText mStaffFilter;
    private View mSelf;
    private ActionBar mActionBar;
    /**
     * Starts at -1. getTitle treats any value of 0 or below as all schools.
     */
    private int mSchoolId = -1;

    public StaffListFragment() { }

    /**
     * Writes the school id both into the arguments and straight into the field; performFilter and
     * getTitle read the field.
     */
    public static StaffListFragment newInstance(int schoolId) {
        StaffListFragment fragment = new StaffListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCHOOLID, schoolId);
        fragment.setArguments(args);
        fragment.mSchoolId = schoolId;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_STAFF_ARRAY, mStaffArray);
        outState.putInt(ARG_SCHOOLID, mSchoolId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once in onCreate, and the cast requires an AppCompatActivity host. performFilter
        // later sets the subtitle through this reference.
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 20 links this menu entry to the matching case in onOptionsItemSelected.
        menu.add(Menu.NONE, 20, Menu.FIRST, "Filter");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            case 20:
                Common.showSchoolSelectionDialog(getActivity(), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked index, which, is stored as mSchoolId. The filter then reruns
                        // with the current text, so the list and subtitle follow the choice.
                        mSchoolId = which;
                        performFilter(mStaffFilter.getText().toString());
                    }
                });
                return true;
        }

        // Returning false for other ids lets the activity or other fragments handle them.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once. When the fragment comes back from the back stack,
        // onCreateView runs again and returns the existing view with its list, filter text and
        // adapter intact.
        if (mStaffList == null) {
            mSelf = inflater.inflate(R.layout.fragment_staff_list, container, false);
            mStaffList = (ListView)mSelf.findViewById(R.id.staff_list);
            mStaffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard the filter field may have opened before moving to the
                    // detail screen.
                    imm.hideSoftInputFromWindow(mStaffFilter.getWindowToken(), 0);

                    Staff item = (Staff)parent.getAdapter().getItem(position);
                    StaffItemDetailFragmentV2 fragment = StaffItemDetailFragmentV2.newInstance(item);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The detail fragment's title serves as its tag, and the back-stack entry lets
                    // Back return to this list.
                    transaction.replace(R.id.content_frame, fragment, fragment.getTitle());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            mStaffFilter = (EditText)mSelf.findViewById(R.id.staff_filter);

            // Create the adapter and set it to the list view
            mAdapter = new StaffListAdapter(getActivity());
            mStaffList.setAdapter(mAdapter);

            // Add the filter event listener
            mStaffFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every keystroke, using the full current text.
                    performFilter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Saved state restores both the staff array and the school id, with -1 as the default.
            if (savedInstanceState != null) {
                mStaffArray = (Staff[])savedInstanceState.getSerializable(ARG_STAFF_ARRAY);
                mSchoolId = savedInstanceState.getInt(ARG_SCHOOLID, -1);
            }

            // A cached array is replayed through onResponse, so the adapter fills the same way as
            // after a network reply. Without one, a request starts and onResponse runs when it
            // completes.
            if (mStaffArray != null) {
                Log.d(App.getTag(), "got saved staff array");
                onResponse(mStaffArray);
            }
            else
            {
                WebService.getStaffList(this);
            }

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

    @Override
    public void onResponse(Staff[] staffArray) {
        // A null response leaves both the adapter contents and mStaffArray unchanged.
        if (staffArray != null)
        {
            Log.e(App.getTag(), "Staff count: " + staffArray.length);
            // clear then addAll replaces the adapter contents. performFilter("") then applies the
            // current school with empty text.
            mAdapter.clear();
            mStaffArray = staffArray;
            mAdapter.addAll(mStaffArray);
            performFilter("");
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            Log.d(App.getTag(), "staff array is null");
        }
    }

    @Override
    public void onErrorResponse() {

    }

    public void performFilter(String filter)
    {
        // The adapter's filter expects "<schoolId>:<text>"
        filter = mSchoolId + ":" + filter;
        // For example, school 3 with text "ann" builds "3:ann", and no chosen school builds
        // "-1:ann". The adapter filters asynchronously, while the subtitle changes right away.
        mAdapter.getFilter().filter(filter);
        mActionBar.setSubtitle(getTitle());
    }

    @Override
    public String getTitle()
    {
        // Searches all schools for the chosen id; for example, id 3 belonging to a school named
        // Oak gives "Oak Staff". An id of 0 or less, or one with no matching school, gives "All
        // Staff".
        if (mSchoolId > 0)
        {
            List<School> schools = Common.getAllSchools();
            for (int i = 0; i < schools.size(); i++) {
                School school = schools.get(i);
                if (school.getId() == mSchoolId) {
                    return school.getName() + " Staff";
                }
            }
        }
        return "All Staff";
    }
}
