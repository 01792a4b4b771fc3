/*
 * Covers the district news list: the first page, paging on scroll, the cached newest page, and
 * opening and sharing an article. It also covers the archive toggle with a retry after an error,
 * the school filter, and keeping the list across back navigation and activity recreation. The
 * before field is set ahead of each test and marks where the fake service's request log starts, so
 * sent() counts only that test's requests. Rows are read by building each row view from the
 * adapter and collecting its visible texts.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.welrivio.stayconnected.data.NewsArticle;
import com.welrivio.stayconnected.fragments.NewsItemDetailFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

public class NewsTest extends AppScenario {
    /**
     * This query suffix is carried by list and archive requests when no single school is chosen.
     * It lists the five selected school ids, with 0 first.
     */
    private static final String ALL = "?schools=0|7|3|12|5";

    private ListView news() {
        return screen().getView().findViewById(R.id.news_list);
    }

    /**
     * Builds a fresh view for row i from the adapter instead of reading on-screen children, so
     * rows outside the viewport can be checked too.
     */
    private List<String> row(ListView list, int i) {
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private int before;

    @Before
    public void countFromHere() {
        before = service.requests().size();
    }

    /** How many requests of this test contain the part. */
    private long sent(String part) {
        return service.requests().subList(before, service.requests().size()).stream().filter(r -> r.contains(part)).count();
    }

    /** A drag to the end of the list, released there. */
    private void scrollToEnd(ListView list) {
        // The drag starts at y 300 and moves up 100 pixels every 10 ms for 60 steps. It ends and
        // is released at y 300 - 100 * 60 = -5700, far past the list's height.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 60; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 - 100 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, -5700, 0));
    }

    @Test
    public void pagesOnScrollAndOpensAnArticleToShare() {
        launchWith(LAKESIDE, NewsListFragment.class);
        ListView news = news();
        // The first page holds 20 articles.
        assertEquals(20, news.getCount());
        // Dates are shown as MM/dd/yyyy in UTC. The sixth row is expected to be dated ten days
        // back.
        String day = LocalDate.now(DateTimeZone.UTC).minusDays(10).toString("MM/dd/yyyy");
        assertEquals(Arrays.asList("Board Approves New Bus Routes", "Published on " + day,
                "Lakeside Unified School District, Lakeside High School"), row(news, 5));

        scrollToEnd(news);
        // Page 1 adds ten rows, for 30 in all, which is fewer than the 20 of the first page.
        assertTrue(Host.waitFor(() -> news.getCount() == 30, 10000));
        // Exactly one request for page 1 across all schools shows that the drag loaded the page
        // only once.
        assertEquals(1, sent("/svc/news/list/1" + ALL));
        // the cache, shown first on the next start and offline, keeps the newest page
        assertEquals(101, Cache.get("news", NewsArticle[].class)[0].getNewsID());
        // a short last page ends the paging
        scrollToEnd(news);
        quiet();
        assertEquals(0, sent("/svc/news/list/2"));

        // Position 29 is the last row, from page 1. Its article id 130 is what the detail request
        // and the share link below carry.
        news.performItemClick(null, 29, 29);
        WebView page = waitForScreen(NewsItemDetailFragment.class).getView().findViewById(R.id.webView);
        assertTrue(Host.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        assertEquals(1, sent("/lakeside/svc/news/get/130"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>District Volunteer Orientation</h1>"));

        // The floating button shares through a chooser. The wrapped intent's text is the title, a
        // colon and the article's web address.
        screen().getView().findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("District Volunteer Orientation : " + service.baseUrl() + "/lakeside/news/130", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theArchiveToggleRetriedAfterAnErrorAndTheSchoolFilterReloadTheList() {
        launchWith(LAKESIDE, NewsListFragment.class);
        ListView news = news();
        // One failure on the first archive page makes the toggle show the retry button.
        service.failNext("/lakeside/svc/news/archive/0", 1);
        shadowOf(activity).clickMenuItem(30);
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));

        // The retry sends the archive request again, which is why two archive requests are counted
        // below.
        retry.performClick();
        assertTrue(Host.waitFor(() -> news.getCount() == 5, 10000));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("All News : Archive", activity.getSupportActionBar().getSubtitle());
        assertEquals("Spring Enrollment Reminder", row(news, 0).get(0));
        assertEquals(2, sent("/svc/news/archive/0" + ALL));

        // Clicking item 30 a second time is expected to leave the archive, bringing back the 20
        // articles of the first news page.
        shadowOf(activity).clickMenuItem(30);
        quiet();
        assertEquals(20, news.getCount());
        // Item 20 is expected to open a dialog of schools. Choosing position 2 narrows both the
        // list and its request to that school's id alone.
        shadowOf(activity).clickMenuItem(20);
        ListView rows = ((AlertDialog) dialog()).getListView();
        assertEquals("Bayview Elementary School", rows.getItemAtPosition(2));
        rows.performItemClick(null, 2, 2);
        assertTrue(Host.waitFor(() -> news.getCount() == 5, 10000));
        assertEquals("Bayview Elementary School News", activity.getSupportActionBar().getSubtitle());
        for (int i = 0; i < 5; i++) assertEquals("Bayview Elementary School", row(news, i).get(2));
        assertEquals(1, sent("/svc/news/list/0?schools=3"));
    }

    @Test
    public void theListKeepsItsPagesAfterAnArticleAndItsSchoolWhenRecreated() {
        launchWith(LAKESIDE, NewsListFragment.class);
        // An article is opened and closed first, so the later drag checks that paging still works
        // after coming back.
        news().performItemClick(null, 0, 0);
        waitForScreen(NewsItemDetailFragment.class);
        activity.onBackPressed();
        ListView news = waitForScreen(NewsListFragment.class).getView().findViewById(R.id.news_list);
        quiet();
        scrollToEnd(news);
        assertTrue(Host.waitFor(() -> news.getCount() == 30, 10000));

        openMenuItem("Lakeside High School", "News");
        assertTrue(Host.waitFor(() -> "Lakeside High School News".equals(((NewsListFragment) screen()).getTitle()), 10000));
        // Recreating the activity must keep the school-specific list instead of falling back to
        // all news.
        controller.recreate();
        // The controller holds a new activity after recreate, so the field is refreshed before the
        // next lookup.
        activity = controller.get();
        assertEquals("Lakeside High School News", waitForScreen(NewsListFragment.class).getTitle());
    }
}
