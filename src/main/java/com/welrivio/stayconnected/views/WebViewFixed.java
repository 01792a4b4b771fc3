/*
 * Extends WebView to control how links are handled and how pages are shown. In new-window mode,
 * any link other than a bundled asset page is handed to another app through an ACTION_VIEW intent.
 * Otherwise, PDF and Office document links are rewritten into online viewer URLs and loaded in
 * place. The client from getWebViewClient also toggles an optional progress bar and scales each
 * finished page to the screen width, and the view destroys itself when detached.
 */
package com.welrivio.stayconnected.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class WebViewFixed extends WebView {

    /**
     * Keys are lower-case extensions with their leading dot, matched against the lower-cased URL.
     * Each value is a viewer URL with one %s slot that receives the encoded document URL.
     */
    private HashMap<String, String> extensionMappings = new HashMap<>();
    /**
     * Defaults to false. The client from getWebViewClient reads this on each navigation, so a
     * change applies to the next link clicked.
     */
    private boolean OpenLinksInNewWindow;

    public WebViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);

        //register document file extensions with the online viewers that display them
        extensionMappings.put(".pdf", "https://docs.google.com/viewer?url=%s");
        extensionMappings.put(".doc", "https://view.officeapps.live.com/op/view.aspx?src=%s");
        extensionMappings.put(".docx", "https://view.officeapps.live.com/op/view.aspx?src=%s");
        extensionMappings.put(".ppt", "https://view.officeapps.live.com/op/view.aspx?src=%s");
        extensionMappings.put(".pptx", "https://view.officeapps.live.com/op/view.aspx?src=%s");
        extensionMappings.put(".xls", "https://view.officeapps.live.com/op/view.aspx?src=%s");
        extensionMappings.put(".xlsx", "https://view.officeapps.live.com/op/view.aspx?src=%s");
    }

    public boolean isOpenLinksInNewWindow() {
        return OpenLinksInNewWindow;
    }

    public void setOpenLinksInNewWindow(boolean openLinksInNewWindow) {
        OpenLinksInNewWindow = openLinksInNewWindow;
    }

    /**
     * A URL matches when it ends with an extension or has the extension just before a query, so
     * a.PDF and a.pdf?v=2 both match, while a.docx does not match .doc. The whole URL, query
     * included, is form-encoded into the slot. If encoding fails, the error is printed and the
     * loop goes on, so the result can be null.
     */
    public String mapUrlToDocumentViewer(String url) {
        //map the URL on to the matching document viewer, or null if none applies
        for (String key : extensionMappings.keySet()) {
            if (url.toLowerCase().endsWith(key) || url.toLowerCase().contains(key + "?")) {
                try {
                    return String.format(Locale.getDefault(), extensionMappings.get(key), URLEncoder.encode(url, "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once the view leaves the window it is destroyed, so it cannot load pages again
        // afterwards.
        super.onDetachedFromWindow();

        //destroy the web view once it is detached
        destroy();
    }

    /**
     * This method does not install the returned client, so the caller must pass it to
     * setWebViewClient. progressBar may be null.
     */
    public WebViewClient getWebViewClient(final ProgressBar progressBar) {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null)
                    progressBar.setVisibility(VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                   WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Converts the width to density-independent pixels, so 1080 px at density 3.0
                    // gives 360. A page 720 wide then gets zoom 0.5 so that it fits the screen.
                    dm.widthPixels = (int) (dm.widthPixels / dm.density);
                    setBackgroundColor(Color.TRANSPARENT);

                    String jsScaleScript = "javascript:var scale = " + dm.widthPixels + " / document.body.scrollWidth; document.body.style.zoom = scale;";
                    view.loadUrl(jsScaleScript);

                    if (progressBar != null)
                        progressBar.setVisibility(GONE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(App.getTag(), url);

                // Bundled asset pages always stay in this view. In new-window mode this check runs
                // before document mapping, so document links are sent out without mapping.
                if (OpenLinksInNewWindow && !url.contains("android_asset")) {
                    Intent externalOpenLinkIntent = new Intent(Intent.ACTION_VIEW);
                    externalOpenLinkIntent.setData(Uri.parse(url));
                    // Returning true tells the view not to load the link itself, because another
                    // app handles it; a link that no app can open is ignored.
                    if (externalOpenLinkIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(externalOpenLinkIntent);
                    } else {
                        Log.d(App.getTag(), "No activity found.");
                    }
                    return true;
                }

                String documentUrl = mapUrlToDocumentViewer(url);
                if (documentUrl != null) {
                    view.loadUrl(documentUrl);
                    return true;
                }

                // Falls back to the default handling, which lets this view load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
