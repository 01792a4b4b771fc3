/*
 * Builds a WebView screen from three arguments: the URL that onCreateView loads, the title that
 * getTitle returns, and an id stored alongside them. createArguments is package-private so that
 * subclasses such as the privacy page can build the same bundle with fixed values. onPause and
 * onResume pass the fragment's lifecycle on to the WebView, and onBackPressed consumes Back for as
 * long as the page has history.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.views.WebViewFixed;

/**
 * Shows a web page of a navigation item (NAV_WEBLINK) in a WebView; Back walks the page's history
 * first.
 */
public class WebLinkFragment extends WelriVioFragment implements OnBackPressedListener {
    private static final String ARG_ID = "weblink_id";
    private static final String ARG_URL = "weblink_url";
    private static final String ARG_TITLE = "weblink_title";

    private WebViewFixed mWebView;

    public static WebLinkFragment newInstance(int id, String url, String title) {
        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setArguments(createArguments(id, url, title));
        return fragment;
    }

    static Bundle createArguments(int id, String url, String title) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weblink, container, false);

        mWebView = (WebViewFixed) view.findViewById(R.id.webView);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client comes from WebViewFixed and is given this fragment's progress bar.
        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));
        mWebView.loadUrl(getArguments().getString(ARG_URL));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having set mWebView before the fragment pauses.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before any view has been created.
        if (mWebView != null) mWebView.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller that Back has been handled; returning false leaves Back
        // to the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }
}
