/*
 * Shows one news article as an HTML page in a WebView, with a share button and Back handling for
 * links followed from the article. The article passed to newInstance is used only for its id,
 * which onCreateView sends to WebService.getSingleNewsArticle. onResponse replaces mNews with the
 * full article, builds the page (header, date, optional share buttons, image and subheader, then
 * content) and loads it. onBackPressed walks the WebView history so that backing out of followed
 * links re-renders the article from mNews.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NewsArticle;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.welrivio.stayconnected.views.WebViewFixed;

/**
 * Use the {@link NewsItemDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsItemDetailFragment extends WelriVioFragment implements IWebServiceCallback<NewsArticle>, OnBackPressedListener {
    /**
     * Tag used for debug log output.
     */
    private static final String TAG = "NewsItemDetailFragment";

    // the fragment initialization parameters
    private static final String ARG_NEWS = "news";

    /**
     * Starts as the argument article and is replaced by the fetched one in onResponse;
     * onBackPressed renders the page again from it.
     */
    private NewsArticle mNews;
    private WebViewFixed mWebView;
    private FloatingActionButton mShareButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsItemDetailFragment.
     */
    public static NewsItemDetailFragment newInstance(NewsArticle news) {
        NewsItemDetailFragment fragment = new NewsItemDetailFragment();
        Bundle args = new Bundle();
        // Serialized into the arguments so it survives recreation through the empty constructor.
        args.putSerializable(ARG_NEWS, news);

        fragment.setArguments(args);

        return fragment;
    }

    public NewsItemDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mNews = (NewsArticle) getArguments().getSerializable(ARG_NEWS);
            Log.d(TAG, "newsId: " + mNews.getNewsID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news_item_detail, container, false);
        mShareButton = (FloatingActionButton)view.findViewById(R.id.fab);
        mWebView = (WebViewFixed)view.findViewById(R.id.webView);
        // Pinch zoom is allowed without on-screen zoom buttons, pages load zoomed out to fit, and
        // JavaScript runs so the optional share-button script can work.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setOpenLinksInNewWindow(true);
        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));

        // Only the id is used here; the full article and the page come from onResponse.
        WebService.getSingleNewsArticle(mNews.getNewsID(), this);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNewsArticle();
            }
        });

        return view;
    }

    /**
     * Shares plain text "header : base/news/id"; header "Open House" with id 42 gives "Open House
     * : <site>/news/42".
     */
    private void shareNewsArticle() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String url = Common.getBaseWebsiteUrl() + "/news/" + mNews.getNewsID();
        shareIntent.putExtra(Intent.EXTRA_TEXT, mNews.getHeader() + " : " + url);
        this.startActivity(Intent.createChooser(shareIntent, this.getResources().getText(R.string.share_news_to)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView processing while the fragment is not in the foreground.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * Errors are ignored, so the WebView keeps whatever it showed before.
     */
    @Override
    public void onErrorResponse() { }

    @Override
    public void onResponse(NewsArticle response) {
        mNews = response;

        // Each render, including the one from onBackPressed, clears history and resets the client,
        // so navigation starts again from the article.
        mWebView.clearHistory();
        mWebView.setWebViewClient(mWebView.getWebViewClient(getProgressbar()));

        District district = Common.getSelectedDistrict();

        String photoUrl = mNews.getPhotoUrl();
        // The image block is added only when the photo URL is not blank and is scaled to full
        // width.
        String img = Common.isNullOrWhitespace(photoUrl) ? "" :
                "<div><img src='" + Common.getNewsImageUrl(photoUrl) + "' style='width:100%; height: auto;' /></div>";

        String content = mNews.getNewsContent();
        String subHeader = mNews.getSubHeader();
        // A subheader, when present, is put before the content with a line break.
        String contentBody = Common.isNullOrWhitespace(subHeader) ? content : subHeader + "<br />" + content;

        String scriptTag = "";
        String newsLinksDiv = "";

        // Share buttons appear only when the district enables them; single quotes in the header
        // become &apos; because data-title is single-quoted, so "Parents' Night" becomes
        // "Parents&apos; Night".
        if(district.getShowShareThisOnNews()) {
            String articleUrl = district.getUrl() + "/news/" + mNews.getNewsID();
            String articleTitle = mNews.getHeader().replace("'", "&apos;");
            newsLinksDiv = "<div class='sharethis-inline-share-buttons' data-title='" + articleTitle + "' data-url='" + articleUrl + "'></div>";
            scriptTag = "<script type='text/javascript' src='//platform-api.sharethis.com/js/sharethis.js#property=YOUR_SHARETHIS_PROPERTY_ID&product=inline-share-buttons'></script>";
        }

        // The base href points relative links and images in the article content at the website;
        // the stylesheet comes from the app assets.
        String news = "<html><head><link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                "<base href=\"" + Common.getBaseWebsiteUrl() + "/\">"  + scriptTag + "</head><body>" +
                "<h1>" + mNews.getHeader() + "</h1>" +
                "<div class='notification-date'>Published on " + Common.formatDate(mNews.getNewsDate()) + "</div>" +
                "<div>" + newsLinksDiv + "</div>" + img +
                "<div>" + contentBody + "</div>" +
                "</body></html>";

        try {
            // The last argument is the history URL recorded for this page.
            mWebView.loadDataWithBaseURL("file:///android_asset/", news, "text/html", "utf-8", "news/" + mNews.getNewsID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves Back to the host. When the current entry is still the data page,
        // the default applies. When the previous entry is the data page, the article is rendered
        // again instead of going back. Otherwise the WebView goes back one link, so from article,
        // A, B, Back at B goes to A and Back at A re-renders the article.
        if (mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();

            if(history == null) {
                Log.d(App.getTag(), "History is null!");
            }

            if (history != null) {
                int currentIndex = history.getCurrentIndex();

                if (history.getCurrentItem().getUrl().startsWith("data:text/html")) {
                    //Our news content is still handled "internally". Use the default backbutton behavior.
                    return false;
                }

                //If the previous Item we can go to is the data text, call our method
                WebHistoryItem previousItem = history.getItemAtIndex(currentIndex-1);
                if(previousItem != null) {
                    Log.d(App.getTag(), previousItem.getUrl());
                    if (previousItem.getUrl().startsWith("data:text/html")) {
                        onResponse(mNews);
                        return true;
                    }
                }
            }

            mWebView.goBack();
            return true;
        }

        // With no WebView history, the host handles Back.
        return false;
    }

    @Override
    public String getTitle() {
        return "News Article";
    }
}
