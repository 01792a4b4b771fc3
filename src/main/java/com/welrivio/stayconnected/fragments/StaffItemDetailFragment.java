/*
 * Shows one staff member's details on a single screen. newInstance packs the Staff into the
 * fragment arguments and onCreate reads it back. onSaveInstanceState stores it under the same key,
 * so after recreation onCreateView can take it from the saved bundle. onCreateView then fills the
 * name, title, phone and email views, renders the bio as HTML and loads the photo. The phone and
 * email buttons open the dialer or a mail app through intents built from the Staff's fields, and
 * only log when no app can handle them.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.Staff;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class StaffItemDetailFragment extends WelriVioFragment
{
    /**
     * The arguments bundle and the saved-state bundle share this key, so either one can restore
     * mStaff.
     */
    private static final String ARG_STAFF = "staff";
    /**
     * Set in onCreate from the arguments, then replaced in onCreateView when saved state exists.
     * onCreateView uses it without a null check, so a Staff must arrive through one of these
     * bundles.
     */
    private Staff mStaff;
    private View mSelf;

    /**
     * The Staff travels in the arguments bundle rather than a field, so it survives when the
     * framework recreates the fragment. putSerializable requires Staff to be Serializable.
     */
    public static StaffItemDetailFragment newInstance(Staff staff)
    {
        StaffItemDetailFragment fragment = new StaffItemDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STAFF, staff);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this empty constructor when it recreates the fragment; the data then
     * comes from the arguments.
     */
    public StaffItemDetailFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mStaff = (Staff)getArguments().getSerializable(ARG_STAFF);
            Log.d(App.getTag(), "staff: " + mStaff.getEmail());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_STAFF, mStaff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Saved state takes precedence over the arguments read in onCreate and restores the Staff
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mStaff = (Staff)savedInstanceState.getSerializable(ARG_STAFF);
        }

        mSelf = inflater.inflate(R.layout.fragment_staff_item_detail, container, false);
        TextView name = (TextView)mSelf.findViewById(R.id.name);
        TextView title = (TextView)mSelf.findViewById(R.id.title);
        Button phone = (Button)mSelf.findViewById(R.id.phone);
        Button email = (Button)mSelf.findViewById(R.id.email);
        WebView bio = (WebView)mSelf.findViewById(R.id.bio);
        ImageView photo = (ImageView)mSelf.findViewById(R.id.photo);

        // A missing part is left out, and the field is hidden when both parts are absent.
        setTextOrHide(name, StringUtils.joinWith(" ", mStaff.getFirstName(), mStaff.getLastName()).trim());
        setTextOrHide(title, mStaff.getTitle());
        setTextOrHide(phone, mStaff.getPhoneNum());
        setTextOrHide(email, mStaff.getEmail());

        // A null or empty bio hides the WebView instead of showing a blank area. Non-empty text is
        // loaded as HTML, encoded as UTF-8, with no base URL.
        if (mStaff.getBio() != null && mStaff.getBio().length() > 0) {
            bio.loadDataWithBaseURL(null, mStaff.getBio(), "text/html", "UTF-8", null);
        } else {
            bio.setVisibility(View.GONE);
        }

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("*/*");
                emailIntent.setData(Uri.parse("mailto:" + mStaff.getEmail()));
                // startActivity would throw ActivityNotFoundException when no app handles the
                // intent, so the intent is resolved first and the tap only logs in that case.
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(emailIntent);
                } else {
                    Log.d(App.getTag(), "No activity found.");
                }
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call.
                dialIntent.setData(Uri.parse("tel:" + mStaff.getPhoneNum()));
                if (dialIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(dialIntent);
                } else {
                    Log.d(App.getTag(), "No activity found.");
                }
            }
        });

        // Picasso loads the photo asynchronously from the URL Common builds, then scales and
        // centre-crops it to 72 by 72. The placeholder drawable shows both while loading and on
        // failure.
        Picasso.get()
                .load(Common.getStaffImageUrl(mStaff.getPhoto()))
                .resize(72, 72)
                .centerCrop()
                .error(R.drawable.staff_image_placeholder)
                .placeholder(R.drawable.staff_image_placeholder)
                .into(photo);

        return mSelf;
    }

    /**
     * Hides the view when the text is null, empty or only whitespace such as "  "; otherwise it
     * sets the untrimmed text. Nothing here makes a hidden view visible again, which is fine
     * because each onCreateView inflates new views.
     */
    private void setTextOrHide(TextView view, String text)
    {
        if (text == null || text.trim().length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    @Override
    public String getTitle()
    {
        return "Staff Detail";
    }
}
