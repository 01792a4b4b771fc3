/*
 * Describes one calendar event as a serializable bean. It holds the name, contact, directions,
 * location and an attached document, plus start and end dates and times as four separate Joda
 * DateTime values. It also has a type code, team ID, away-game and district flags, a color, and
 * the schools involved, both as an int array and as a string. Each accessor touches one field, and
 * no method derives one value from another, so the Schools array and SchoolsList string stay in
 * step only if whoever sets them keeps them so.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class EventData implements Serializable {
    private static final long serialVersionUID = -5344462290901807730L;

    private int EventID;
    private String EventName;
    private String Contact;
    private String Directions;
    /**
     * Nothing here combines a date with its time, so a caller that needs the exact start must
     * merge StartDate and StartTime itself.
     */
    private DateTime StartDate;
    private DateTime EndDate;
    private DateTime StartTime;
    private DateTime EndTime;
    /**
     * Primitive ints default to 0 when unset, and a caller cannot tell that apart from a real type
     * code or team ID of 0.
     */
    private int Type;
    private DateTime CreateDate;
    private int TeamID;
    private boolean IsSportingAway;
    private String LocationName;
    private String DocFile;
    private String DocName;
    private boolean IsDistrict;
    /**
     * Array of school IDs; the getter hands back the stored array, so editing it changes this
     * event.
     */
    private int[] Schools;
    private String Color;
    private String SchoolsList;

    public String getSchoolsList() {
        return SchoolsList;
    }

    public void setSchoolsList(String schoolsList) {
        SchoolsList = schoolsList;
    }

    public int getEventID() {
        return EventID;
    }

    public void setEventID(int eventID) {
        EventID = eventID;
    }

    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getDirections() {
        return Directions;
    }

    public void setDirections(String directions) {
        Directions = directions;
    }

    public DateTime getStartDate() {
        return StartDate;
    }

    public void setStartDate(DateTime startDate) {
        StartDate = startDate;
    }

    public DateTime getEndDate() {
        return EndDate;
    }

    public void setEndDate(DateTime endDate) {
        EndDate = endDate;
    }

    public DateTime getStartTime() {
        return StartTime;
    }

    public void setStartTime(DateTime startTime) {
        StartTime = startTime;
    }

    public DateTime getEndTime() {
        return EndTime;
    }

    public void setEndTime(DateTime endTime) {
        EndTime = endTime;
    }

    public DateTime getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(DateTime createDate) {
        CreateDate = createDate;
    }

    public int getTeamID() {
        return TeamID;
    }

    public void setTeamID(int teamId) {
        TeamID = teamId;
    }

    /**
     * Reports the away flag; its setter is setIsSportingAway, not setSportingAway.
     */
    public boolean isSportingAway() {
        return IsSportingAway;
    }

    public void setIsSportingAway(boolean sportingAway) {
        IsSportingAway = sportingAway;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getDocFile() {
        return DocFile;
    }

    public void setDocFile(String docFile) {
        DocFile = docFile;
    }

    public String getDocName() {
        return DocName;
    }

    public void setDocName(String docName) {
        DocName = docName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * Reports the IsDistrict flag; its setter is setIsDistrict.
     */
    public boolean isDistrict() {
        return IsDistrict;
    }

    public void setIsDistrict(boolean district) {
        IsDistrict = district;
    }

    public int[] getSchools() {
        return Schools;
    }

    public void setSchools(int[] schools) {
        Schools = schools;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }
}
