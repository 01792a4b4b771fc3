/*
 * Serializable record of one school closing: an id, the date it affects, a closing type id with
 * its description, free-text details, and the school's id and name. It has only accessors and no
 * equals or hashCode, so two closings compare by object identity.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SchoolClosing implements Serializable
{
    private static final long serialVersionUID = 4231628866462442740L;
    private int ClosingId;
    private DateTime AffectedDate;
    /**
     * The type id and TypeDesc are separate fields set independently; nothing here derives one
     * from the other.
     */
    private int ClosingTypeID;
    private String TypeDesc;
    private String Details;
    private int SchoolID;
    private String SchoolName;

    public int getClosingId() { return ClosingId; }
    public void setClosingId(int closingId) { ClosingId = closingId; }

    public DateTime getAffectedDate() { return AffectedDate; }
    public void setAffectedDate(DateTime affectedDate) { AffectedDate = affectedDate; }

    public int getClosingTypeID() { return ClosingTypeID; }
    public void setClosingTypeID(int closingTypeID) { ClosingTypeID = closingTypeID; }

    public String getDetails() { return Details; }
    public void setDetails(String details) { Details = details; }

    public int getSchoolID() { return SchoolID; }
    public void setSchoolID(int schoolID) { SchoolID = schoolID; }

    public String getSchoolName() { return SchoolName; }
    public void setSchoolName(String schoolName) { SchoolName = schoolName; }

    public String getTypeDesc() { return TypeDesc; }
    public void setTypeDesc(String typeDesc) { TypeDesc = typeDesc; }
}
