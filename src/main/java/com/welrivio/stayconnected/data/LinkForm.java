/*
 * Describes one downloadable form: an ID, name, description, creation time, file name and link
 * URL. LinksForms.toHtml builds each form's link from Filename under /docs/, not from LinkUrl, and
 * shows FormName and FormDesc beside it.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class LinkForm implements Serializable {
    private static final long serialVersionUID = 7356630430201636724L;

    /**
     * LinksForms.toHtml encodes this as one URL path segment, so slashes and spaces in it are
     * escaped rather than read as path structure.
     */
    private String Filename;
    private int FormID;
    /**
     * May be null; the rendered HTML then shows no description instead of the text null.
     */
    private String FormDesc;
    private DateTime CreateDate;
    private String FormName;
    private String LinkUrl;

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public int getFormID() {
        return FormID;
    }

    public void setFormID(int formID) {
        FormID = formID;
    }

    public String getFormDesc() {
        return FormDesc;
    }

    public void setFormDesc(String formDesc) {
        FormDesc = formDesc;
    }

    public DateTime getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(DateTime createDate) {
        CreateDate = createDate;
    }

    public String getFormName() {
        return FormName;
    }

    public void setFormName(String formName) {
        FormName = formName;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }
}
