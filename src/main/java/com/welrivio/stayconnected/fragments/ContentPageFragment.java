/*
 * Shows a single content page inside a WebView. The page id and title come from the fragment
 * arguments. loadContentPage fetches the page through WebService, and the callback wraps the page
 * text, plus a secondary block chosen by type, into one HTML document loaded with an asset base
 * URL. loadContentPage uses mWebView, so it only works after onCreateView has inflated the layout.
 * onBackPressed walks the WebView history and renders the page again rather than stepping back
 * onto a data:text/html entry.
 */
package com.welrivio.stayconnected.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.ContentPage;
import com.welrivio.stayconnected.data.Galleries;
import com.welrivio.stayconnected.data.Links;
import com.welrivio.stayconnected.data.LinksForms;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.welrivio.stayconnected.views.WebViewFixed;

public class ContentPageFragment extends WelriVioFragment implements OnBackPressedListener {

    private static final String ARG_CONTENTPAGE_ID = "contentpage_id";
    private static final String ARG_CONTENTPAGE_TITLE = "contentpage_title";
    private int mContentPageId;
    private String mTitle;
    private WebViewFixed mWebView;

    @Override
    public String getTitle() {
        Log.d(App.getTag(), "======== Content Page Title: " + mTitle);
        return mTitle;
    }

    /**
     * Sets the fields directly as well as in the arguments, so getTitle returns the title even
     * before onCreate runs; only the arguments survive a re-creation by the fragment manager.
     */
    public static ContentPageFragment newInstance(int contentPageId, String title) {
        ContentPageFragment fragment = new ContentPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENTPAGE_ID, contentPageId);
        args.putString(ARG_CONTENTPAGE_TITLE, title);
        fragment.mTitle = title;
        fragment.mContentPageId = contentPageId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores the id and title when the fragment is re-created without going through
        // newInstance.
        if (getArguments() != null) {
            mContentPageId = getArguments().getInt(ARG_CONTENTPAGE_ID);
            mTitle = getArguments().getString(ARG_CONTENTPAGE_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weblink, container, false);

        mWebView = (WebViewFixed) view.findViewById(R.id.webView);

        // The page is requested each time the view is created, so coming back to this fragment
        // fetches it again.
        loadContentPage();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mWebView stays null until onCreateView has run, hence the check.
        if (mWebView != null) {
            mWebView.onResume();
        }

    }

    public void loadContentPage() {
        Log.d(App.getTag(), "================ load content page " + mContentPageId);

        // Allows pinch zoom without on-screen buttons and fits the page to the screen instead of a
        // wide desktop viewport.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));
        mWebView.setOpenLinksInNewWindow(true);

        // The callback lends this fragment's progress bar and retry button to WebService; the page
        // itself arrives later in onResponse.
        WebService.getContentPage(mContentPageId, new IWebServiceCallback<ContentPage>() {
            @Override
            public ProgressBar getProgressbar() {
                return ContentPageFragment.this.getProgressbar();
            }

            @Override
            public Button getRetryButton() {
                return ContentPageFragment.this.getRetryButton();
            }

            // Failures are ignored here, and the WebView keeps what it showed before.
            @Override
            public void onErrorResponse() {

            }

            @Override
            public void onResponse(ContentPage content) {
                if (content != null) {
                    String secondaryContent = "";
                    // Type 0 means no secondary block, 1 galleries, 2 forms, 3 a ready HTML string
                    // and 4 links; any other number leaves secondaryContent empty. For example,
                    // type 4 with two links yields one secondary-content-links div holding both
                    // links' HTML.
                    switch (content.getSecondaryContenetType()) {
                        case 0:
                            secondaryContent = "";
                            break;
                        case 1:
                            secondaryContent = getSecondaryContent(content.getGalleries());
                            break;
                        case 3:
                            secondaryContent = content.getSecondaryContent();
                            break;
                        case 2:
                            secondaryContent = getSecondaryContent(content.getForms());
                            break;
                        case 4:
                            secondaryContent = getSecondaryContent(content.getLinks());
                            break;
                    }

                    // The base tag makes relative links in the page text resolve against the
                    // website, while the stylesheet has an absolute asset URL so it still loads
                    // from the app.
                    String contentString = "<html><head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' /><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /><base href=\"" + Common.getBaseWebsiteUrl() + "/\"></head><body><div>" + content.getText() + "</div><div class='secondary-content'>" + secondaryContent + "</div></body></html>";
                    try {
                        // The history URL is "news/" plus the id, e.g. news/42; exceptions are
                        // only printed, leaving the view as it was.
                        mWebView.loadDataWithBaseURL("file:///android_asset/", contentString, "text/html", "utf-8", "news/" + mContentPageId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Concatenates each link's HTML in array order and wraps it in one div; a null or empty array
     * returns an empty string, so no empty wrapper is emitted.
     */
    private String getSecondaryContent(Links[] data) {
        String result = "";
        if (data != null && data.length != 0) {
            for (Links link : data) {
                result += link.toHtml();
            }
            result = "<div class=\"secondary-content-links\">" + result + "</div>";
        }

        return result;
    }

    /**
     * Same pattern as the links variant, with its own wrapper class for forms.
     */
    private String getSecondaryContent(LinksForms[] data) {
        String result = "";
        if (data != null && data.length != 0) {
            for (LinksForms form : data) {
                result += form.toHtml();
            }
            result = "<div class=\"secondary-content-links-forms\">" + result + "</div>";
        }

        return result;
    }

    private String getSecondaryContent(Galleries[] data) {
        String result = "";
        if (data != null && data.length != 0) {
            for (Galleries gallery : data) {
                result += gallery.toHtml();
            }

            result = "<div class=\"secondary-content-gallery\">" + result + "</div>";
        }

        return result;
    }

    /**
     * Returns true when the press was handled inside the WebView, and false to leave it to the
     * caller.
     */
    @Override
    public boolean onBackPressed() {

        if (mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            if(history == null) {
                Log.d(App.getTag(), "History is null!");
            }
            if (history != null) {
                int currentIndex = history.getCurrentIndex();
                // When the current entry is a data:text/html URL, the press is not consumed.
                if(history.getCurrentItem().getUrl().startsWith("data:text/html")) {
                    return false;
                } else {
                    // Looks one entry back; if that is a data:text/html URL, the history is
                    // cleared and the page is fetched and rendered again instead of stepping back
                    // to it.
                    WebHistoryItem item = history.getItemAtIndex(currentIndex - 1);
                    if(item != null) {
                        Log.d(App.getTag(), item.getUrl());
                        if(item.getUrl().startsWith("data:text/html")) {
                            mWebView.clearHistory();
                            loadContentPage();
                            return true;
                        }
                    }

                }
            }
            // In every other case, including a null history, the WebView steps back one entry.
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }
}
