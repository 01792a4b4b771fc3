/*
 * Checks, in Robolectric scenarios, the administrative departments: the list screen, the detail
 * page reached from it or straight from a menu item, and retry after a failed or malformed load.
 * html() waits for the current screen's WebView to receive HTML and returns it. That lets the
 * tests check how the page lays out the head, image, text, documents and links. The test service's
 * queued failures and given answers, set per path, drive the error cases.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.fragments.AdminDepartmentDetailFragment;
import com.welrivio.stayconnected.fragments.AdminDepartmentListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class DepartmentsTest extends AppScenario {
    private String html() {
        ShadowWebView web = shadowOf((WebView) screen().getView().findViewById(R.id.webView));
        // Returns as soon as any HTML has been loaded into the current screen's WebView.
        assertTrue(Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
        return web.getLastLoadDataWithBaseURL().data;
    }

    private ListView openDepartments() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Departments");
        // Returns the list before its rows arrive, so callers wait for the two rows themselves.
        return waitForScreen(AdminDepartmentListFragment.class).getView().findViewById(R.id.departments_list);
    }

    @Test
    public void aTappedDepartmentShowsItsPageWithHeadDocumentsAndLinks() {
        ListView rows = openDepartments();
        assertTrue(Host.waitFor(() -> rows.getCount() == 2, 10000));
        // Row 1 is Nutrition Services, so row 0, tapped next, is Transportation.
        assertEquals("Nutrition Services", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.title)).getText().toString());

        rows.performItemClick(null, 0, 0);
        waitForScreen(AdminDepartmentDetailFragment.class);
        String html = html();
        // The head's image is an absolute URL under the district's images folder, centred above
        // the head's name and title.
        assertTrue(html, html.contains("<h1>Transportation</h1><img style='display:block; margin-left: auto; margin-right: auto; margin-top: 10px; margin-bottom: 10px;' src='"
                + service.baseUrl() + "/lakeside/images/dept-1.png' /><div style='text-align: center; '><div style='text-align: center; '>Rosa Jimenez<br/>Director of Transportation</div>"));
        // each heading stands above its own list
        assertTrue(html, html.contains("<div><p>Bus routes, stops and safety rules.</p></div><br/><br/>"
                + "<div class='forms'><h2>Documents</h2><h3>Transportation Forms</h3><div><a href='/docs/bus-pass.html'>Bus Pass Application</a><br />For riders in grades K-12</div></div>"
                + "<div class='links'><h2>Links</h2><h3>Routes</h3><div><a href='" + service.baseUrl() + "/lakeside/pages/lunch.html'>Bus Routes</a></div></div>"));
    }

    @Test
    public void aDepartmentMenuItemOpensItsPageById() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "Transportation");
        waitForScreen(AdminDepartmentDetailFragment.class);
        assertTrue(html().contains("<h1>Transportation</h1>"));
        // The menu entry carries the department's id, and the detail request path ends with that
        // id.
        assertTrue(service.requests().contains("/lakeside/svc/admindepartment/get/701"));
    }

    @Test
    public void failedLoadsOfTheListAndOfADepartmentOfferRetry() {
        // Queued before opening, so the list's first fetch fails and Retry appears.
        service.failNext("/lakeside/svc/admindepartments/get", 1);
        ListView rows = openDepartments();
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        // a reply that is not the expected JSON is an error too
        service.answerNext("/lakeside/svc/admindepartments/get", 1, "{\"Message\":\"An error has occurred.\"}");
        // This retry receives the error object in place of the list and must show Retry again; the
        // next retry gets the real list.
        retry.performClick();
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        retry.performClick();
        assertTrue(Host.waitFor(() -> rows.getCount() == 2, 10000));
        assertEquals(View.GONE, retry.getVisibility());

        // The detail fetch fails by its own path, and the same Retry view, looked up on the
        // activity, serves the detail screen too.
        service.failNext("/lakeside/svc/admindepartment/get/701", 1);
        openMenuItem(LAKESIDE, "Transportation");
        waitForScreen(AdminDepartmentDetailFragment.class);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
        retry.performClick();
        assertTrue(html().contains("<h1>Transportation</h1>"));
    }
}
