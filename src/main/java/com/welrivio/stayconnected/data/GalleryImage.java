/*
 * Holds one gallery picture's ID, rank, alt text, caption and image path; Galleries.toHtml reads
 * the path, alt and caption to draw it.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class GalleryImage implements Serializable {
    private static final long serialVersionUID = 8430744422613337613L;

    private int Id;
    /**
     * Boxed, so null is allowed; nothing here orders images by it.
     */
    private Integer Rank;
    private String Alt;
    private String Caption;
    /**
     * When null, Galleries.toHtml leaves this image out; a null alt or caption prints as the text
     * null instead.
     */
    private String Path;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Integer getRank() {
        return Rank;
    }

    public void setRank(Integer rank) {
        Rank = rank;
    }

    public String getAlt() {
        return Alt;
    }

    public void setAlt(String alt) {
        Alt = alt;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
}
