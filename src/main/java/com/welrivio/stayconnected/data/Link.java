/*
 * Describes a single link: a numeric ID, a title, a target URL, an image URL with alt text, and a
 * Joda creation time. Links.toHtml reads only the URL and title.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Link implements Serializable {
    private static final long serialVersionUID = 5449232036785657053L;

    /**
     * Primitive int, so an unset ID reads 0.
     */
    private int LinkID;
    private String LinkTitle;
    private String ImageURL;
    private DateTime CreateDate;
    /**
     * When null, Links.toHtml writes the text null inside the href, because the value passes
     * through String.valueOf.
     */
    private String LinkURL;
    private String AltText;

    public int getLinkID() {
        return LinkID;
    }

    public void setLinkID(int linkID) {
        LinkID = linkID;
    }

    public String getLinkTitle() {
        return LinkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        LinkTitle = linkTitle;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public DateTime getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(DateTime createDate) {
        CreateDate = createDate;
    }

    public String getLinkURL() {
        return LinkURL;
    }

    public void setLinkURL(String linkURL) {
        LinkURL = linkURL;
    }

    public String getAltText() {
        return AltText;
    }

    public void setAltText(String altText) {
        AltText = altText;
    }
}
