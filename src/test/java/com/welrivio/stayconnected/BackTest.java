/*
 * Checks Back from the user's side. On a detail screen it returns to the very same list fragment.
 * On a web page it first steps back through the WebView's history, and once no history is left it
 * finishes the activity.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.welrivio.stayconnected.fragments.NewsItemDetailFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.fragments.WebLinkFragment;
import com.welrivio.stayconnected.host.Host;

import org.junit.Test;

public class BackTest extends AppScenario {
    @Test
    public void backFromADetailScreenReturnsToItsList() {
        NewsListFragment list = (NewsListFragment) launchWith(LAKESIDE, NewsListFragment.class).getFragmentManager().findFragmentById(R.id.content_frame);
        ListView news = list.getView().findViewById(R.id.news_list);
        assertTrue(Host.waitFor(() -> news.getCount() > 0, 10000));
        // Opens the first news item, which replaces the list with its detail screen.
        news.performItemClick(null, 0, 0);
        waitForScreen(NewsItemDetailFragment.class);

        activity.onBackPressed();

        // assertSame rather than a type check: the list must be the fragment shown before, not a
        // new one.
        assertSame(list, waitForScreen(NewsListFragment.class));
    }

    @Test
    public void backInsideAWebPageGoesThroughItsHistoryFirst() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Lunch Menu");
        WebLinkFragment page = waitForScreen(WebLinkFragment.class);
        WebView webView = page.getView().findViewById(R.id.webView);
        String lunch = shadowOf(webView).getLastLoadedUrl();
        assertEquals(service.baseUrl() + "/lakeside/pages/lunch.html", lunch);
        // the WebView's history, as a browser keeps it: the page, then a link followed on it
        shadowOf(webView).pushEntryToHistory(lunch);
        webView.loadUrl(service.baseUrl() + "/lakeside/pages/bus-pass.html");
        shadowOf(webView).pushEntryToHistory(service.baseUrl() + "/lakeside/pages/bus-pass.html");

        // One goBack call with the same fragment still on screen shows that the first Back was
        // used by the WebView.
        activity.onBackPressed();
        Host.settle(300);
        assertSame(page, screen());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // After one step back nothing earlier is left, so this Back reaches the activity, which
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
