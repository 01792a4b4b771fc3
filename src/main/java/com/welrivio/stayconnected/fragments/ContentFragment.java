/*
 * Shows a navigation item's HTML content in a WebView and handles back presses in a special way
 * around the generated page. The item is set directly in newInstance, read again from the
 * arguments in onCreate, and written to the saved state. loadContent wraps the item's content in a
 * page with the site's base URL and loads it. onBackPressed inspects the WebView history so that
 * going back onto the generated page rebuilds it instead of navigating to it.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.views.WebViewFixed;

public class ContentFragment extends WelriVioFragment implements OnBackPressedListener
{
    private static final String ARG_CONTENT = "content";
    /**
     * Set directly in newInstance, so getTitle works before onCreate has run.
     */
    public NavigationItem mItem;
    
    private WebViewFixed mWebView;

    @Override
	public String getTitle()
	{
		Log.d(App.getTag(), "======== Content Title: " + mItem.getTitle());
		return mItem.getTitle();
	}

	public static ContentFragment newInstance(NavigationItem item)
    {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, item);
        fragment.mItem = item;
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
        	// Reading the item again from the arguments restores it after the fragment is
        	// recreated, when newInstance is not called.
        	mItem = (NavigationItem)getArguments().getSerializable(ARG_CONTENT);
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mItem != null)
		{
			// Stored under the same key as the fragment argument.
			outState.putSerializable(ARG_CONTENT, mItem);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_content, container,  false);
        mWebView = (WebViewFixed)rootView.findViewById(R.id.webView);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
	    loadContent();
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

	public void loadContent()
	{
		// The progress-bar client is installed again on every load.
		mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));
        String content = mItem.getContent();
		
		String html = String.format("<html><head>"
				+ "<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />"
				+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />"
				+ "<base href=\"%s\"></head><body><div>%s</div></body></html>",
				Common.getBaseWebsiteUrl() + "/", content);
        
		
		try
		{
			// The history URL is "news/" plus the item id.
			mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "news/" + mItem.getId());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		if (mWebView.canGoBack())
		{
			final WebBackForwardList history = mWebView.copyBackForwardList();
			if (history == null)
			{
				Log.d(App.getTag(), "History is null!");
			}
			
			if (history != null)
			{
				// the generated page shows up as a data: URL; going back to it reloads the content instead
				int currentIndex = history.getCurrentIndex();
				
				WebHistoryItem current = history.getCurrentItem();
				// When the current entry is the generated page itself, returning false leaves the
				// back press to the caller.
				if (current.getUrl().startsWith("data:text/html"))
				{
					return false;
				}
				
				// canGoBack ensures the current index is at least 1, so index - 1 is a real
				// earlier entry. Example: with history [generated page, site page] and the current
				// index at 1, this returns the generated page.
				final WebHistoryItem historyItem = history.getItemAtIndex(currentIndex - 1);
		        if (historyItem != null)
		        {
					Log.d(App.getTag(), historyItem.getUrl());
			        if(historyItem.getUrl().startsWith("data:text/html"))
			        {
			        	// The history is cleared before the page is rebuilt, so the reload does
			        	// not stack on the old entries.
			        	mWebView.clearHistory();
			        	loadContent();
		                return true;
		            }
		        }
			}
			
			// Between two ordinary site pages, back is a normal WebView step.
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
