/*
 * Shows one district department as a generated HTML page inside a WebView. The department arrives
 * whole in the arguments, or as a positive id; with an id, onCreate asks WebService for it and
 * onResponse stores the result and renders it. show puts the page together from the department's
 * name, photo, department head, content, forms and links, then loads it. When the department is
 * already known, onCreateView calls show itself. Back presses step through the WebView history
 * before they are left to the caller.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.data.Links;
import com.welrivio.stayconnected.data.LinksForms;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.welrivio.stayconnected.views.WebViewFixed;

import java.io.Serializable;

public class AdminDepartmentDetailFragment extends WelriVioFragment implements OnBackPressedListener, IWebServiceCallback<AdminDepartment> 
{
    private static final String ARG_DEPARTMENT = "department";
	private static final String ARG_DEPARTMENT_ID = "department_id";
    
    /**
     * Null until it comes from the arguments or from onResponse; show reads it without a null
     * check.
     */
    private AdminDepartment mAdminDepartment;
    
    private WebViewFixed mWebView;

    public AdminDepartmentDetailFragment()
    {
    }

    public static AdminDepartmentDetailFragment newInstance(AdminDepartment department)
    {
        AdminDepartmentDetailFragment fragment = new AdminDepartmentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEPARTMENT, department);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The id is stored through putSerializable as a boxed Integer, and onCreate reads it back with
     * getInt.
     */
    public static AdminDepartmentDetailFragment newInstance(int department_id)
    {
        AdminDepartmentDetailFragment fragment = new AdminDepartmentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEPARTMENT_ID, department_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null)
        {
        	// A department object given in the arguments wins, and the id is only read when there
        	// is none. getInt gives 0 for a missing key, so a missing id, 0 or a negative id sends
        	// no request and nothing is rendered.
        	Object object = getArguments().getSerializable(ARG_DEPARTMENT);
        	if (object != null)
        	{
        		mAdminDepartment = (AdminDepartment)object;
        	}
        	else
        	{
        		int department_id = getArguments().getInt(ARG_DEPARTMENT_ID);
        		if (department_id > 0)
        		{
        			WebService.getAdminDepartment(department_id, this);
        		}
        	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_admindepartment, container,  false);
        mWebView = (WebViewFixed)rootView.findViewById(R.id.webView);
        // The client comes from WebViewFixed and is tied to the host's progress bar.
        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setOpenLinksInNewWindow(true);
		// Without a department yet, rendering waits until onResponse delivers one.
		if (mAdminDepartment != null)
		{
			show();
		}
		return rootView;
    }

	@Override
	public void onPause()
	{
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mWebView != null)
		{
			mWebView.onResume();
		}
	}

	public void show()
	{
		// The content is placed into the page as raw HTML and is not encoded.
		String detail = mAdminDepartment.getContent();
        
    	String photoTag = "";
    	// The head's name and title are added only inside this photo block. A department that has
    	// a head but no photo therefore shows neither.
    	if (mAdminDepartment.getPhoto() != null && !mAdminDepartment.getPhoto().isEmpty())
    	{
	    	// htmlEncode escapes quotes, so the photo value cannot end the src attribute early.
	    	// String.valueOf turns a null into the text "null".
	    	photoTag = "<img style='display:block; margin-left: auto; margin-right: auto; margin-top: 10px; margin-bottom: 10px;' src='" + TextUtils.htmlEncode(String.valueOf(mAdminDepartment.getPhoto())) + "' /><div style='text-align: center; '>";
	    	if (mAdminDepartment.getDepartmentHead() != null && mAdminDepartment.getDepartmentHead().getPhoto() != null)
			{
	    		Staff staff = mAdminDepartment.getDepartmentHead();
				String url = Common.getStaffImageUrl(staff.getPhoto());
				Log.e(App.getTag(), url);
				photoTag += "<div style='text-align: center; '>" + TextUtils.htmlEncode(String.valueOf(staff.getFirstName())) + " " + TextUtils.htmlEncode(String.valueOf(staff.getLastName())) + "<br/>" + TextUtils.htmlEncode(String.valueOf(staff.getTitle())) + "</div>";
			}
			photoTag += "</div><br /><br />";
    	}
    	String formTag = "";
		// The Documents heading appears only when there is at least one form, and each form adds
		// its own toHtml markup.
		if (mAdminDepartment.getForms() != null && mAdminDepartment.getForms().length > 0)
		{
			formTag = "<h2>Documents</h2>";
			for (LinksForms f : mAdminDepartment.getForms())
			{
				formTag += f.toHtml();
			}
		}
		
		String linkTag = "";
		// The Links section follows the same rule as Documents: a heading only when the array is
		// non-empty, then each link's toHtml.
		if (mAdminDepartment.getLinks() != null && mAdminDepartment.getLinks().length > 0)
		{
			linkTag = "<h2>Links</h2>";
			for (Links l : mAdminDepartment.getLinks())
			{
				linkTag += l.toHtml();
			}
		}
		
		// The arguments fill the placeholders in order: base website URL, encoded name, photo
		// block, raw content, forms, links. Relative URLs in the content resolve against the
		// <base> tag, while the stylesheet is addressed by its absolute asset path.
		String html = String.format("<html><head>"
				+ "<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />"
				+ "<meta name='viewport' content='width=device-width, user-scalable=yes' />"
				+ "<base href='%s'></head><body>"
				+ "<h1>%s</h1>" 
				+ "%s"
				+ "<div>%s</div><br/><br/>" 
				+ "<div class='forms'>%s</div>"
				+ "<div class='links'>%s</div>"
				+ "<br/><br/><br/><br/></body></html>",
				Common.getBaseWebsiteUrl(), TextUtils.htmlEncode(String.valueOf(mAdminDepartment.getName())), photoTag, detail, formTag, linkTag);
        
		
		try
		{
			// The history URL is "department/" plus the id, for example "department/12" for id 12.
			mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "department/" + mAdminDepartment.getId());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Returning true consumes the press, and false leaves it to the caller.
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public String getTitle()
	{
		return "District Department";
	}

	@Override
	public void onResponse(AdminDepartment response)
	{
		// Replaces any earlier department and renders straight away.
		mAdminDepartment = response;
		show();
	}

	@Override
	public void onErrorResponse()
	{
	}
}
