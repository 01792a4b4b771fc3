/*
 * Shows a staff member as a list. A header holds a sharp and a blurred copy of the photo plus the
 * name and title, and rows follow for each matching school, email, phone, link and profile text.
 * As in the single-screen detail view, the Staff arrives through the arguments and saved-state
 * bundles, and onCreateView builds everything. A Picasso Target receives the photo, so the header
 * fades it in and blurs the same bitmap for the background. Tapping an email, phone or link row
 * opens the matching app through an intent.
 */
package com.welrivio.stayconnected.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.BlurImage;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.adapters.StaffDetailListAdapter;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.data.StaffDetailItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StaffItemDetailFragmentV2 extends WelriVioFragment
{
    /**
     * Shared key for the arguments and saved-state bundles.
     */
    private static final String ARG_STAFF = "staff";
    private Staff mStaff;

    private ListView listView;

    /**
     * Puts the Staff in the arguments bundle; onCreate reads it back from there.
     */
    public static StaffItemDetailFragmentV2 newInstance(Staff staff)
    {
        StaffItemDetailFragmentV2 fragment = new StaffItemDetailFragmentV2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STAFF, staff);
        fragment.setArguments(args);
        return fragment;
    }

    public StaffItemDetailFragmentV2() { }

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

        // Saved state wins over the arguments, so a recreated fragment shows the Staff stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mStaff = (Staff) savedInstanceState.getSerializable(ARG_STAFF);
        }

        View innerView = inflater.inflate(R.layout.fragment_staff_item_detail_v2, container, false);
        listView = innerView.findViewById(R.id.listView);

        View headerView = inflater.inflate(R.layout.staff_detail_listview_header, listView, false);
        // The header is added as not selectable and with no data object. In the click handler,
        // parent.getAdapter() returns the header-wrapping adapter, so positions still map to the
        // right StaffDetailItem.
        listView.addHeaderView(headerView, null, false);

        final ImageView profileImage = headerView.findViewById(R.id.profile_image);
        final ImageView profileBlur = headerView.findViewById(R.id.profile_image_blur);
        // onPrepareLoad shows the placeholder. onBitmapLoaded fills both images. onBitmapFailed
        // puts back the placeholder and hides the blur layer so no empty background remains.
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {
                profileImage.setImageDrawable(placeHolderDrawable);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                // Both images share one 200 ms fade from transparent to opaque, so they appear
                // together.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(200);
                profileImage.startAnimation(fadeIn);
                profileBlur.startAnimation(fadeIn);

                profileImage.setImageBitmap(bitmap);
                // The blurred background comes from the same downloaded bitmap, so no second
                // request is made. The 1f and 20 go straight to BlurImage.fastblur.
                Bitmap blurredImage = BlurImage.fastblur(bitmap, 1f, 20);
                profileBlur.setImageBitmap(blurredImage);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable)
            {
                profileImage.setImageResource(R.drawable.staff_image_placeholder);
                profileBlur.setVisibility(View.GONE);
            }
        };

        // Keeps a strong reference so the target is not garbage collected during the load
        profileImage.setTag(target);

        String photoUrl = mStaff.getPhoto();

        // A URL with a width= parameter is rewritten to ask for width 270; for example
        // ...?width=100&h=1 becomes ...?width=270&h=1. Only the first width= followed by digits
        // changes, and a URL without width= is left as is.
        if (photoUrl != null && photoUrl.contains("width="))
        {
            Log.d("photo", photoUrl);
            photoUrl = photoUrl.replaceFirst("width=[0-9]+", "width=270");
            Log.d("photo", photoUrl);
        }

        // No error drawable is set here because onBitmapFailed sets the placeholder itself.
        Picasso.get()
                .load(Common.getStaffImageUrl(photoUrl))
                .placeholder(R.drawable.staff_image_placeholder)
                .into(target);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Only EMAIL, PHONE and LINK rows build an intent. A tap on a BUILDING or PROFILE
                // row leaves intent null and does nothing.
                StaffDetailItem item = (StaffDetailItem)parent.getAdapter().getItem(position);

                if (item.getType() == StaffDetailItem.StaffDetailItemType.EMAIL)
                {
                    intent = new Intent(Intent.ACTION_SENDTO);
                    // The address is taken from the Staff rather than from the row, but the row
                    // was filled from the same field.
                    intent.setData(Uri.parse("mailto:" + mStaff.getEmail()));
                }
                else if (item.getType() == StaffDetailItem.StaffDetailItemType.PHONE)
                {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mStaff.getPhoneNum()));
                }
                else if (item.getType() == StaffDetailItem.StaffDetailItemType.LINK)
                {
                    intent = new Intent(Intent.ACTION_VIEW);
                    String link = item.getValue();

                    // A link starting with / counts as site-relative and gets the base website URL
                    // in front; for example /staff/42 becomes the base followed by /staff/42.
                    // Absolute links are passed through unchanged.
                    if (item.getType() == StaffDetailItem.StaffDetailItemType.LINK
                            && link.startsWith("/"))
                    {
                        link = Common.getBaseWebsiteUrl() + link;
                    }

                    intent.setData(Uri.parse(link));
                }

                if (intent != null) {
                    // startActivity throws when no app can handle the intent, so the intent is
                    // resolved first and otherwise only logged.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Log.d(App.getTag(), "No activity found.");
                    }
                }
            }
        });

        TextView name = headerView.findViewById(R.id.name);
        TextView title = headerView.findViewById(R.id.title);

        name.setText(StringUtils.joinWith(" ", mStaff.getFirstName(), mStaff.getLastName()).trim());
        // Unlike the list rows, the title is set even when it is empty, and the TextView then
        // simply shows nothing.
        title.setText(mStaff.getTitle());


        ArrayList<StaffDetailItem> items = new ArrayList<StaffDetailItem>();

        List<School> allSchools = Common.getAllSchools();

        // Each school id on the Staff is compared with every known school. Each match adds a
        // BUILDING row, in the order of the Staff's ids, and an id with no matching school adds
        // nothing.
        for (int school_id : mStaff.getSchools())
        {
            for (School school : allSchools)
            {
                if (school.getId() == school_id)
                {
                    setTextOrHide(items, StaffDetailItem.StaffDetailItemType.BUILDING, school.getName());
                }
            }
        }
        // The order of these calls is the display order: buildings, then email, phone, link and
        // profile.
        setTextOrHide(items, StaffDetailItem.StaffDetailItemType.EMAIL, mStaff.getEmail());
        setTextOrHide(items, StaffDetailItem.StaffDetailItemType.PHONE, mStaff.getPhoneNum());
        setTextOrHide(items, StaffDetailItem.StaffDetailItemType.LINK, mStaff.getLink());
        setTextOrHide(items, StaffDetailItem.StaffDetailItemType.PROFILE, mStaff.getBio());

        Activity activity = getActivity();

        // With no attached Activity there is no context for the adapter, so no view is returned.
        if (activity == null)
        {
            return null;
        }

        StaffDetailListAdapter adapter = new StaffDetailListAdapter(activity);
        adapter.addAll(items);

        listView.setAdapter(adapter);

        return innerView;
    }

    /**
     * Adds a row only when the text is not null, empty or whitespace-only, and stores the
     * untrimmed text. The log uses the fragment's tag, which is this fragment's title when the
     * staff list opens it.
     */
    private void setTextOrHide(ArrayList<StaffDetailItem> items, StaffDetailItem.StaffDetailItemType type, String text)
    {
        if (text != null && text.trim().length() != 0) {
            items.add(new StaffDetailItem(type, text));
            Log.d(getTag(), text);
        }
    }

    @Override
    public String getTitle()
    {
        return "Staff Detail";
    }
}
