/*
 * Shows one notification as HTML in a WebView, taken either from a Notification passed in or
 * fetched by id from WebService. onCreate reads the id or object from the arguments. onCreateView
 * sets up the WebView and then either requests the notification or calls onResponse directly.
 * onResponse builds the page from the short message, the local send time and the long message,
 * loads it and marks the notification read. After the page loads, a script scales the body to the
 * screen width, and onBackPressed lets the WebView's history take back presses first.
 */
package com.welrivio.stayconnected.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.Notification;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.welrivio.stayconnected.views.WebViewFixed;

import java.io.Serializable;

public class NotificationDetailFragment extends WelriVioFragment
        implements IWebServiceCallback<Notification>, OnBackPressedListener {

    private WebViewFixed mWebView;
    /**
     * Used to fetch the notification, as the history URL and to mark it read; 0 when no id
     * argument was given.
     */
    private int mNotificationId;
    private static final String ARG_NOTIFICATION_ID = "notification_id";
    private final static String ARG_NOTIFICATION = "notification";
    private Notification mNotification;

    public static NotificationDetailFragment newInstance(int notificationId) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_NOTIFICATION_ID, notificationId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static NotificationDetailFragment newInstance(Notification notification) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_NOTIFICATION, notification);
        fragment.setArguments(bundle);

        return fragment;
    }

    public NotificationDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mNotificationId = getArguments().getInt(ARG_NOTIFICATION_ID, 0);
            Serializable notification = getArguments().getSerializable(ARG_NOTIFICATION);
            if (notification != null) {
                mNotification = (Notification) notification;
                // When a whole Notification was passed, its own id replaces any id argument.
                mNotificationId = mNotification.getId();
            }

            Log.d(App.getTag(), "notificationId: " + mNotificationId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        mWebView = (WebViewFixed) view.findViewById(R.id.webView);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must stay enabled for the zoom script run in onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // With no Notification object, a network request is made; otherwise the page is built at
        // once, since mWebView now exists.
        if (mNotification == null)
            WebService.getNotification(mNotificationId, this);
        else
            onResponse(mNotification);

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
        if (mWebView != null)
            mWebView.onResume();

    }

    @Override
    public void onErrorResponse() {
    }

    @Override
    public void onResponse(Notification response) {
        // A null response leaves the WebView empty and the notification unread.
        if (response == null) return;

        mNotification = response;

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(metrics);

                    // Converts the width from pixels to density-independent pixels to match CSS
                    // pixels: 1080 px at density 3.0 gives 360.
                    metrics.widthPixels = (int) (metrics.widthPixels / metrics.density);

                    mWebView.setBackgroundColor(Color.TRANSPARENT);
                    // Zoom is the screen width divided by the content width: a 720-wide body on a
                    // 360-wide screen gets 0.5.
                    view.loadUrl("javascript:var scale = " + metrics.widthPixels + " / document.body.scrollWidth; document.body.style.zoom = scale;");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        String bodyText = mNotification.getMessageLong();
        // Builds the page body: the short message, then the local send time in an italic element
        // with class notification-date, then the long message.
        bodyText = String.format("%s<br /><i class='notification-date'>%s</i><br />%s",
                mNotification.getMessageShort(),
                Common.formatDateTimeToLocalFromUtc(mNotification.getSentOn()),
                bodyText);

        // The base href resolves the message's relative links and images against the website,
        // while the stylesheet is loaded from the app's assets.
        String htmlText = String.format(
                "<html><head>" +
                        "<link rel='stylesheet' type='text/css' href='file:///android_asset/news.css' />" +
                        "<meta name='viewport' content='width=device-width, user-scalable=yes' />" +
                        "<base href='%s'>" +
                        "</head><body><div>%s</div><br/><br/><br/><br/></body></html>", Common.getBaseWebsiteUrl() + "/", bodyText);

        try {
            // The last argument is the history URL, so "notification/<id>" becomes the entry that
            // canGoBack returns to from followed links.
            mWebView.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "utf-8", "notification/" + mNotificationId);
            // The notification is marked read only if the load call threw nothing.
            Common.setNotificationRead(mNotificationId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Goes back within the WebView while it has history; false leaves the back press to the
        // host.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "Notification";
    }
}
