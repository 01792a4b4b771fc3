/*
 * Shows one school's details. onCreate reads the School passed in the arguments by newInstance.
 * onCreateView fills the photo, the name and the address and email buttons, and wires the buttons
 * to a map intent, an email intent and a directory screen. It then builds one HTML page from the
 * school's website link, principals, an optional phone list and the hours, and loads it into the
 * web view. onCreateView needs both mSchool and the district selected in Common to be non-null,
 * because it dereferences them without checks.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.activities.WelriVioActivity;
import com.welrivio.stayconnected.data.DirectoryEntry;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.Principal;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.views.WebViewFixed;
import com.squareup.picasso.Picasso;

public class SchoolItemDetailFragment extends WelriVioFragment {
    // the fragment initialization parameters
    private static final String ARG_SCHOOL = "school";
    private WebViewFixed mHours;
    private School mSchool;
        
    public static SchoolItemDetailFragment newInstance(School school) {
        SchoolItemDetailFragment fragment = new SchoolItemDetailFragment();
        Bundle args = new Bundle();
        // The school goes into the arguments bundle as a Serializable, and the framework keeps
        // that bundle with the fragment, so onCreate can read it again after the fragment is
        // recreated.
        args.putSerializable(ARG_SCHOOL, school);
        fragment.setArguments(args);
        return fragment;
    }

    public SchoolItemDetailFragment() {
        // Required empty public constructor
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the fragment add items to the host's options menu.
        this.setHasOptionsMenu(true);
        
        if (getArguments() != null) {
            // mSchool stays null when there are no arguments, and onCreateView uses it unchecked,
            // so instances must come from newInstance.
            mSchool = (School)getArguments().getSerializable(ARG_SCHOOL);
            Log.d(App.getTag(), "school: " + mSchool.getId());
        }
    }
    
    public String getTitle() {
        return "School Detail";
    }

    /**
     * String.valueOf turns null into the text "null" before htmlEncode escapes ampersands, angle
     * brackets and quotes. The result can go into both element text and the single-quoted
     * attributes used below.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_school_item_detail, container, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.photo);
        TextView schoolName = (TextView)view.findViewById(R.id.title);
        Button addressBtn = (Button)view.findViewById(R.id.address);
        Button emailBtn = (Button)view.findViewById(R.id.email);
        Button directoryBtn = (Button)view.findViewById(R.id.directory);
        District district = Common.getSelectedDistrict();
        
        directoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The directory screen lists this school's directory entries under the title name
				// + " Directory". The cast assumes the host is a WelriVioActivity.
				DirectoryListFragment fmt = DirectoryListFragment.newInstance(mSchool.getDirectory());
	            ((WelriVioActivity)getActivity()).showFragment(
						fmt, fmt.getTitle(),  mSchool.getName() + " Directory", true);
			}
		});
        
        mHours = (WebViewFixed)view.findViewById(R.id.hours);
        String fullAddress = mSchool.getAddressLine1() + "\n";
        if(mSchool.getAddressLine2() != null && mSchool.getAddressLine2().trim().length() > 0)
        	fullAddress += mSchool.getAddressLine2() + "\n";
        fullAddress += mSchool.getCity() + ", " + mSchool.getState() + "  " + mSchool.getZipCode();
        addressBtn.setText(fullAddress);

        final String googleAddress = fullAddress;
        addressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A geo:0,0?q= URI asks a maps app to search for the encoded address. The
				// resolveActivity check prevents a crash when no app handles it, and in that case
				// the tap does nothing.
				intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(googleAddress)));
				if(intent.resolveActivity(getActivity().getPackageManager()) != null)
					startActivity(intent);
			}
		});
        emailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("*/*");
				intent.setData(Uri.parse("mailto:" + mSchool.getEmail()));

				PackageManager packageManager = getActivity().getPackageManager();
				
				// The email app is started only if some activity can take the mailto intent.
				// Otherwise the tap only logs a message.
				if(intent.resolveActivity(packageManager) != null) {
					startActivity(intent);
				}
				else {
					Log.d(App.getTag(), "No activity found.");
				}
			}
		});

        // Picasso loads the photo asynchronously and shows the placeholder while loading and again
        // if the load fails.
        Picasso.get().load(Common.getSchoolImageUrl(mSchool.getPhoto()))
                .error(R.drawable.school_image_placeholder)
                .placeholder(R.drawable.school_image_placeholder).into(imageView);
      
        schoolName.setText(mSchool.getName());

        // A null or blank email hides the button entirely, which also removes its click target.
        if(Common.isNullOrWhitespace(mSchool.getEmail())) {
        	emailBtn.setVisibility(View.GONE);
        }
        else {
        	emailBtn.setText(mSchool.getEmail());
        }

        // Null hours become empty so that no literal "null" reaches the page.
        String hours = mSchool.getHours();
        if(hours == null)
        	hours = "";
        
        String directory = "";
        
        // These settings allow pinch zoom without on-screen zoom buttons and fit the page to the
        // screen width. JavaScript is on for the hours HTML.
        mHours.getSettings().setBuiltInZoomControls(true);
        mHours.getSettings().setDisplayZoomControls(false);
        mHours.getSettings().setUseWideViewPort(false);
        mHours.getSettings().setLoadWithOverviewMode(true);
        mHours.getSettings().setJavaScriptEnabled(true);
        mHours.setOpenLinksInNewWindow(true);
        // The client gets the activity's progress bar, which is null if the fragment is detached.
        mHours.setWebViewClient(mHours.getWebViewClient(getProgressbar()));
        
        // The site URL is the district URL, then the school id, then "/home". For a district URL U
        // and id 7 this gives "U/7/home". The href below adds a trailing slash ("U/7/home/") while
        // the link text omits it.
        StringBuilder sb = new StringBuilder();
        sb.append(district.getUrl());
        sb.append("/");
        sb.append(mSchool.getId());
        sb.append("/home");
        
        String webAddress = "<a class='website-url' href='" + htmlText(sb.toString()) + "/'>" + htmlText(sb.toString()) + "</a>";
        
        String principals = "";
        // The principals block appears only for a non-empty array. Each principal becomes a
        // "<strong>type</strong> : first last" row.
        if (mSchool.getPrincipals() != null && mSchool.getPrincipals().length > 0) {
        	Principal[] prins = mSchool.getPrincipals();
        	String out = "";
        	
	        for(Principal p : prins) {
	        	out += "<div><strong>" + htmlText(p.getPrincipalTypeName()) + "</strong> : " + 
	        			htmlText(p.getFirstName()) + " " + htmlText(p.getLastName()) + "</div>";
	        }
	        
	        principals =  "<div class='school-directory'>" + out + "</div>";
        }
        
        // When the district shows directories on profiles, the phones are embedded as tel: links
        // and the separate directory button is hidden, even if the school has no entries.
        // Otherwise the directory HTML stays empty and the button remains.
        if(district.getShowSchoolDirectoryOnProfile()) {
        	if (mSchool.getDirectory() != null && mSchool.getDirectory().length > 0) {
	        	DirectoryEntry[] dirs = mSchool.getDirectory();
	        	String out = "";
	        	
		        for(DirectoryEntry d : dirs) {
		        	out += "<div><a href='tel:"+htmlText(d.getPhone())+"'>" + htmlText(d.getPhone()) + "</a> : " + 
		        			htmlText(d.getTypeName()) + "</div>";
		        }
		        
		        directory =  "<div class='school-directory'>" + out + "</div>";
	        }

        	directoryBtn.setVisibility(View.GONE);
        }

        // The stylesheet uses an absolute asset path. The <base> element makes relative links
        // inside the hours HTML resolve against the website base URL.
        String content = "<html><head>" + 
        		"<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" + 
        		"<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
        		"<base href=\"" + Common.getBaseWebsiteUrl() + "/\">" + 
        		"</head><body>" + 
        		"<div>" + webAddress + "</div>" + "<div>" + principals + "</div>" + "<div>" + directory + "</div>" + "<div>" + hours + "</div>" + 
        		"</body></html>";
        
        try {
        	// Relative URLs resolve against the assets folder unless the <base> tag overrides
        	// them. The last argument is the history URL, "profile/<id>". A failure is only
        	// printed, and the view is still returned.
        	mHours.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "profile/" + mSchool.getId());
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
        
        return view;
    }
}
