/*
 * Checks, in Robolectric scenarios, the screens that show district content in a WebView: plain
 * HTML items, content pages with galleries, forms, tables and links, web links, and the privacy
 * policy. Each test opens a menu entry through the scenario base, waits for the matching fragment,
 * and compares the HTML the screen handed to its WebView. That comparison shows how text is
 * escaped and how relative URLs resolve against the district's path on the test service. Link taps
 * are checked through the WebViewClient's override hook and the intents it starts.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welrivio.stayconnected.fragments.ContentFragment;
import com.welrivio.stayconnected.fragments.ContentPageFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.PreferencesFragment;
import com.welrivio.stayconnected.fragments.PrivacyPolicyFragment;
import com.welrivio.stayconnected.fragments.WebLinkFragment;
import com.welrivio.stayconnected.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class ContentTest extends AppScenario {
    private WebView webView() {
        // Looks the view up on the current screen each time, so after a menu change it belongs to
        // whichever fragment is showing.
        return screen().getView().findViewById(R.id.webView);
    }

    /** The HTML the screen gave its WebView, once it has. */
    private String html() {
        ShadowWebView web = shadowOf(webView());
        // Waits only until some HTML has been loaded. A caller that switches pages on the same
        // kind of screen must first wait for the new page, or it gets the previous page's HTML.
        assertTrue(Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
        return web.getLastLoadDataWithBaseURL().data;
    }

    private String subtitle() {
        return activity.getSupportActionBar().getSubtitle().toString();
    }

    @Test
    public void aContentItemShowsItsHtmlOnTheDistrictsSite() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "About the District");
        waitForScreen(ContentFragment.class);
        assertEquals("About the District", subtitle());
        // The base element points at the district's folder on the test service, so relative links
        // and images in the item resolve there.
        assertTrue(html().contains("<base href=\"" + service.baseUrl() + "/lakeside/\"></head><body><div><h2>About Lakeside USD</h2><p>Four schools serving the families of Lakeside.</p></div>"));
    }

    @Test
    public void aContentPageShowsItsTextAndGallery() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Photo Gallery");
        waitForScreen(ContentPageFragment.class);
        assertEquals("Photo Gallery", subtitle());
        // Gallery images come back as absolute URLs under the district's images folder, each
        // followed by its caption.
        assertTrue(html().contains("<div><p>Photos from around the district.</p></div><div class='secondary-content'><div class=\"secondary-content-gallery\">"
                + "<div class=\"gallery\"><h2>Homecoming</h2><div class=\"gallery-image\"><img src =\"" + service.baseUrl() + "/lakeside/images/gallery-1.png\" alt=\"Parade\" />"
                + "<div class=\"gallery-image-caption\">The homecoming parade</div></div>"));
        // a category's text and an image's alt with quotes and ampersands stay text
        assertTrue(html().contains("<h2>Science &amp; Engineering Fair</h2><div class=\"gallery-image\"><img src =\"" + service.baseUrl()
                + "/lakeside/images/gallery-3.png\" alt=\"Projects on &quot;Water &amp; Energy&quot;\" />"));
    }

    @Test
    public void aContentPageShowsFormsMarkupOrLinksAndOpensALinkOutside() throws Exception {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Forms");
        waitForScreen(ContentPageFragment.class);
        // Form links keep their relative hrefs, unlike gallery images; a form without a
        // description still ends its link with a line break.
        assertTrue(html().contains("<div class='secondary-content'><div class=\"secondary-content-links-forms\"><h3>Enrollment</h3>"
                + "<div><a href='/docs/enrollment-form.html'>Enrollment Form</a><br />For new students</div>"
                + "<div><a href='/docs/emergency-card.html'>Emergency Card</a><br /></div><h3>Health</h3>"));
        assertTrue(html().contains("<div><a href='/docs/medication-form.html'>Medication &amp; Allergy Authorization</a><br />Signed by a doctor &amp; a parent</div>"));

        openMenuItem(LAKESIDE, "Bell Schedules");
        // Bell Schedules uses the same fragment class as Forms, so the title is awaited first;
        // otherwise html() could return the Forms page that is still loaded.
        assertTrue(Host.waitFor(() -> "Bell Schedules".equals(((ContentPageFragment) screen()).getTitle()), 10000));
        assertTrue(html().contains("<div class='secondary-content'><table><tr><td>Period 1</td>"));

        openMenuItem(LAKESIDE, "Parent Links");
        assertTrue(Host.waitFor(() -> "Parent Links".equals(((ContentPageFragment) screen()).getTitle()), 10000));
        String lunch = service.baseUrl() + "/lakeside/pages/lunch.html";
        // A page on the district's site is made absolute under the test service, while an outside
        // link keeps its host and has its ampersands escaped.
        assertTrue(html().contains("<div class='secondary-content'><div class=\"secondary-content-links\"><h3>District</h3><div><a href='" + lunch + "'>Lunch Menu</a></div>"));
        assertTrue(html().contains("<h3>Parks &amp; Community</h3><div><a href='https://library.example.org/lakeside?branch=main&amp;kids=1'>Lakeside Public Library</a></div>"));
        // With a handler declared for http view intents, the override returns true and the link
        // leaves the app as an ACTION_VIEW intent carrying its URL.
        handle(Intent.ACTION_VIEW, "http");
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), lunch));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(lunch, opened.getDataString());
        // a link that no app on the device opens is ignored
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "tel:6195550100"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedContentPageOffersRetry() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // Fails this page's fetch once, so the menu still loads and Retry appears on the page
        // itself.
        service.failNext("/lakeside/svc/contentpage/get/601", 1);
        openMenuItem(LAKESIDE, "Photo Gallery");
        waitForScreen(ContentPageFragment.class);
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));

        retry.performClick();
        assertTrue(html().contains("<h2>Homecoming</h2>"));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void aWebLinkAndThePrivacyPolicyShowTheirPages() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Lunch Menu");
        waitForScreen(WebLinkFragment.class);
        assertEquals("Lunch Menu", subtitle());

        openMenuItem("Privacy Policy", null);
        waitForScreen(PrivacyPolicyFragment.class);
        assertEquals("Privacy Policy", subtitle());
        // The privacy policy is loaded by URL rather than as HTML data, so getLastLoadedUrl is
        // what is checked.
        assertEquals(service.baseUrl() + "/privacy", shadowOf(webView()).getLastLoadedUrl());

        // from the settings screen too, and Back returns there
        openMenuItem("Settings", null);
        PreferencesFragment settings = waitForScreen(PreferencesFragment.class);
        ListView rows = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            // The privacy row is found by its preference key and clicked through the list, the
            // same way the district row is found elsewhere.
            if (rows.getItemAtPosition(i) == settings.findPreference("privacy-key")) rows.performItemClick(null, i, i);
        }
        waitForScreen(PrivacyPolicyFragment.class);
        assertEquals(service.baseUrl() + "/privacy", shadowOf(webView()).getLastLoadedUrl());
        // Back must land on the settings screen the policy was opened from.
        activity.onBackPressed();
        waitForScreen(PreferencesFragment.class);
    }
}
