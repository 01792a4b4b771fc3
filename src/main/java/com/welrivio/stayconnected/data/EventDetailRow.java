package com.welrivio.stayconnected.data;

/**
 * One titled row of the event detail screen; the detail is plain text or, when isHtml, a page.
 */
public class EventDetailRow {
    /**
     * The capitalised field names are what Gson matches by default, so renaming them changes which
     * JSON keys are read and written.
     */
    private int EventId;
    private String Title;
    private String Detail;
    private boolean IsHtml;

    public EventDetailRow(int eventId, String title, String detail, boolean isHtml) {
        EventId = eventId;
        Title = title;
        Detail = detail;
        IsHtml = isHtml;
    }

    public int getEventId() {
        return EventId;
    }

    public String getTitle() {
        return Title;
    }

    public String getDetail() {
        return Detail;
    }

    public boolean isHtml() {
        return IsHtml;
    }
}
