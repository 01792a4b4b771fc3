/*
 * Shows one school closing or delay as generated HTML in a WebView. The closing comes from the
 * fragment arguments, and onCreateView always calls show, so the page is built as soon as the view
 * exists. show first installs a WebViewClient that scales the loaded page to the screen width,
 * then loads a page made of the school name, the affected date and the details. Back presses step
 * through the WebView history before they are left to the caller.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.views.WebViewFixed;

public class ClosingDetailFragment extends WelriVioFragment implements OnBackPressedListener
{
    private static final String ARG_CLOSING = "closing";
    
    /**
     * Read from the arguments in onCreate; show uses it without a null check.
     */
    private SchoolClosing mClosing;
    private WebViewFixed mWebView;

    public ClosingDetailFragment()
    {
    }

    public static ClosingDetailFragment newInstance(SchoolClosing closing)
    {
        ClosingDetailFragment fragment = new ClosingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLOSING, closing);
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
        	Object object = getArguments().getSerializable(ARG_CLOSING);
        	if (object != null)
        	{
        		mClosing = (SchoolClosing)object;
        	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_closing, container,  false);
        mWebView = (WebViewFixed)rootView.findViewById(R.id.webView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// JavaScript must stay enabled because the scaling in show runs as a javascript: URL.
		mWebView.getSettings().setJavaScriptEnabled(true);
	    show();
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
		// The client is set before loading, so its onPageFinished runs for this page.
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				try
				{
					WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(displayMetrics);
					// The width is in density-independent pixels: 1080 px at density 3.0 gives
					// 360.
					int width = (int)(displayMetrics.widthPixels / displayMetrics.density);

					mWebView.setBackgroundColor(Color.TRANSPARENT);
					// Zoom is the screen width divided by the body's scroll width. Example: 360 /
					// 720 sets a zoom of 0.5.
					view.loadUrl("javascript:var scale = " + width + " / document.body.scrollWidth; document.body.style.zoom = scale;");
				}
				catch (Exception e)
				{
					// On any failure the stack trace is printed and the page keeps its unscaled
					// size.
					e.printStackTrace();
				}
			}
		});

		String details = mClosing.getDetails();
		
		String schoolName = mClosing.getSchoolName();
		// A closing with no school name is shown as affecting all buildings.
		if (schoolName == null) schoolName = "All Buildings Affected";
		
		// The inner format builds the encoded school name, the formatted date in italics, and the
		// raw details HTML. The base URL gets a trailing slash so relative links resolve under the
		// site root.
		String html = String.format("<html><head>"
				+ "<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />"
				+ "<meta name='viewport' content='width=device-width, user-scalable=yes' />"
				+ "<base href='%s'></head><body><div>%s</div><br/><br/><br/><br/></body></html>",
				Common.getBaseWebsiteUrl() + "/", String.format("%s<br/><i class='notification-date'>%s</i><br />%s", TextUtils.htmlEncode(schoolName), Common.formatDate(mClosing.getAffectedDate()), details));
        
		
		try
		{
			// The history URL is "closing/" plus the closing id.
			mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "closing/" + mClosing.getClosingId());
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
		return "Closing/Delay";
	}
}
