/*
 * Checks, in Robolectric scenarios, district and school events. It covers the list fetched for the
 * coming six months and grouped under day headers, and the detail screen with its add-to-calendar
 * button. It also covers the date and time text for each kind of event, the school filter with
 * retry, and a school's list surviving recreation. Expected dates are offsets from TODAY in UTC,
 * in the pattern the app shows. row() reads the visible texts of a freshly built adapter view, so
 * rows compare as plain lists. Calendar handling is tested first with no matching app, then with
 * one registered in the shadow package manager.
 */
package com.welrivio.stayconnected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivio.stayconnected.data.EventData;
import com.welrivio.stayconnected.fragments.EventItemDetailFragment;
import com.welrivio.stayconnected.fragments.EventsListFragment;
import com.welrivio.stayconnected.fragments.NewsListFragment;
import com.welrivio.stayconnected.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

public class EventsTest extends AppScenario {
    /**
     * Taken once in UTC, when the class loads; every expected date in the list tests is an offset
     * from it.
     */
    private static final LocalDate TODAY = LocalDate.now(DateTimeZone.UTC);

    private static String day(int offset) {
        return TODAY.plusDays(offset).toString("MM/dd/yyyy");
    }

    private ListView openEvents() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem(LAKESIDE, "District Events");
        waitForScreen(EventsListFragment.class);
        // Twenty-eight rows, headers and events together; waiting for the count also waits out the
        // asynchronous fetch.
        assertTrue(Host.waitFor(() -> events().getCount() == 28, 10000));
        return events();
    }

    private ListView events() {
        return screen().getView().findViewById(R.id.events_list);
    }

    private List<String> row(ListView list, int i) {
        List<String> texts = new ArrayList<>();
        // getView with no recycled view builds a new row, so rows that are not on screen can be
        // read.
        Host.visibleTexts(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    @Test
    public void groupsTheNextSixMonthsUnderDatesAndAddsAnEventToTheCalendar() throws Exception {
        ListView events = openEvents();
        // The range runs from today to six months on, and the schools parameter joins five ids
        // with bars; the filter dialog later picks from the same order.
        assertTrue(service.requests().contains("/lakeside/svc/events/list?start=" + day(0) + "&end="
                + TODAY.plusMonths(6).toString("MM/dd/yyyy") + "&schools=0|7|3|12|5"));
        // each day's header, not clickable, before its events, in date order
        assertEquals(Arrays.asList(day(1)), row(events, 0));
        assertFalse(events.getAdapter().isEnabled(0));
        assertEquals(Arrays.asList("Early Release Day", "All Day", LAKESIDE), row(events, 1));
        // Row 5 is an event spanning several days, shown as its first and last date instead of a
        // time.
        assertEquals(day(5) + " - " + day(11), row(events, 5).get(1));
        // An event with a start time and no end shows just the start, then its location after a
        // colon.
        assertEquals("7:00 PM : Harbor Point Field", row(events, 11).get(1));
        assertEquals(Arrays.asList("Band and Choir Concert", "7:00 PM - 8:30 PM : Lakeside High Auditorium",
                "Lakeside High School, Lakeside Middle School"), row(events, 15));

        // Position 9 is the science night on day ten; its detail screen is a list of label and
        // value rows.
        events.performItemClick(null, 9, 9);
        ListView rows = waitForScreen(EventItemDetailFragment.class).getView().findViewById(R.id.event_detail_list);
        assertEquals(Arrays.asList("Title", "Middle School Science Night"), row(rows, 0));
        assertEquals(Arrays.asList("Date/Time", day(10) + " 6:30 PM - 8:00 PM"), row(rows, 1));
        assertEquals(Arrays.asList("Location", "Lakeside Middle School Gym"), row(rows, 2));
        WebView directions = rows.getAdapter().getView(3, null, rows).findViewById(R.id.detailWebView);
        // The fourth row is a WebView, so its directions are read from the HTML it was given.
        assertTrue(shadowOf(directions).getLastLoadDataWithBaseURL().data.contains("Park in the north lot"));

        View add = screen().getView().findViewById(R.id.fab);
        add.performClick();
        // With no activity for the insert intent, the screen shows this message in a dialog
        // instead of starting one.
        assertEquals("No calendar application was found that could service your request.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().dismiss();

        ComponentName calendar = new ComponentName("calendar", "Edit");
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        // Registers a calendar activity whose filter accepts ACTION_INSERT in the default category
        // on content URIs, so the same tap now resolves and starts the insert.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(calendar, filter);
        add.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Middle School Science Night", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Begin and end are expected as the event's day at 6:30 PM and 8:00 PM in Joda's default
        // zone, as epoch milliseconds.
        assertEquals(TODAY.plusDays(10).toDateTime(new LocalTime(18, 30)).getMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(TODAY.plusDays(10).toDateTime(new LocalTime(20, 0)).getMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    private static String detail(int days, LocalTime start, LocalTime end) {
        LocalDate date = new LocalDate(2026, 3, 2);
        // Builds an event from midnight UTC on a fixed day to the day that is days later. A null
        // start or end time stays null, and the end time falls on the last day.
        EventData event = new EventData();
        event.setStartDate(date.toDateTimeAtStartOfDay(DateTimeZone.UTC));
        event.setEndDate(date.plusDays(days).toDateTimeAtStartOfDay(DateTimeZone.UTC));
        event.setStartTime(start == null ? null : date.toDateTime(start, DateTimeZone.UTC));
        event.setEndTime(end == null ? null : date.plusDays(days).toDateTime(end, DateTimeZone.UTC));
        return Common.formatEventDateTimeIncludeDate(event);
    }

    @Test
    public void theDateAndTimeTextFitsEachKindOfEvent() {
        LocalDate date = new LocalDate(2026, 3, 2);
        LocalTime midnight = LocalTime.MIDNIGHT, six = new LocalTime(18, 0), nine = new LocalTime(21, 0);
        // in the list, under the day's header
        assertEquals("6:00 PM", Common.formatEventDateTime(date, date, six, six));
        assertEquals("Ends @ 9:00 PM", Common.formatEventDateTime(date, date, midnight, nine));
        // on the detail screen, with the date
        assertEquals("03/02/2026 All Day", detail(1, null, null));
        assertEquals("03/02/2026 - 03/05/2026", detail(3, midnight, midnight));
        assertEquals("03/02/2026 6:00 PM", detail(0, six, null));
        assertEquals("03/02/2026 Ends @ 9:00 PM", detail(0, null, nine));
        assertEquals("03/02/2026 6:00 PM - 03/04/2026 9:00 PM", detail(2, six, nine));
    }

    @Test
    public void theSchoolFilterKeepsThatSchoolsEventsAndRetriesAfterAnError() {
        openEvents();
        // Fails the next request whose text contains schools=12, so the failure is matched on a
        // part of the query.
        service.failNext("schools=12", 1);
        // Dialog positions line up with the ids in the schools parameter: position 0 is all
        // events, 3 is 12 and 4 is 5.
        shadowOf(activity).clickMenuItem(20);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 3, 3);
        View retry = activity.findViewById(R.id.retry_button);
        assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));

        retry.performClick();
        // The filtered list has eight rows with its first header on day ten, and the last request
        // asks for that school alone.
        assertTrue(Host.waitFor(() -> events().getCount() == 8, 10000));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Lakeside Middle School Events", activity.getSupportActionBar().getSubtitle());
        assertTrue(service.requests().get(service.requests().size() - 1).endsWith("&schools=12"));
        assertEquals(Arrays.asList(day(10)), row(events(), 0));

        shadowOf(activity).clickMenuItem(20);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(Host.waitFor(() -> events().getCount() == 28, 10000));
        assertEquals("All Events", activity.getSupportActionBar().getSubtitle());

        // a school with no events shows none, not the list shown before
        service.answerNext("schools=5", 1, "[]");
        shadowOf(activity).clickMenuItem(20);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 4, 4);
        quiet();
        assertEquals("Harbor Point Elementary Events", activity.getSupportActionBar().getSubtitle());
        assertEquals(0, events().getCount());
    }

    @Test
    public void aSchoolsEventsStayThatSchoolsWhenTheScreenIsRecreated() {
        launchWith(LAKESIDE, NewsListFragment.class);
        openMenuItem("Lakeside High School", "Events");
        waitForScreen(EventsListFragment.class);
        assertTrue(Host.waitFor(() -> events().getCount() == 8, 10000));

        // recreate builds a new activity, so the field is reassigned and the screen is looked up
        // again from it.
        controller.recreate();
        activity = controller.get();
        EventsListFragment recreated = waitForScreen(EventsListFragment.class);
        quiet();
        // The title and eight rows must still be Lakeside High School's, not the district's 28.
        assertEquals("Lakeside High School Events", recreated.getTitle());
        assertEquals(8, events().getCount());
    }
}
