/*
 * Groups links under a named, ranked category and renders them as HTML. The output is an h3
 * heading from the category name, then one anchor per link in array order.
 */
package com.welrivio.stayconnected.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Links implements Serializable {
    private static final long serialVersionUID = -6162605381905250682L;

    private int CategoryID;
    private String CategoryName;
    private Integer Rank;
    private Link[] Links;

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public Integer getRank() {
        return Rank;
    }

    public void setRank(Integer rank) {
        Rank = rank;
    }

    public Link[] getLinks() {
        return Links;
    }

    public void setLinks(Link[] links) {
        Links = links;
    }

    public String toHtml() {
        // A null or empty array returns an empty string, so a category with no links adds no
        // heading either.
        if (getLinks() != null && getLinks().length > 0) {

            // Trace: CategoryName Sports with one link titled Scores gives an h3 Sports followed
            // by one div holding an anchor to that link's URL with the text Scores.
            String html = "<h3>" + TextUtils.htmlEncode(String.valueOf(CategoryName)) + "</h3>";

            for (Link link : Links) {
                // Values are HTML-escaped, so quotes stay inside the single-quoted href; a null
                // entry would throw NullPointerException.
                html += "<div><a href='" + TextUtils.htmlEncode(String.valueOf(link.getLinkURL())) + "'>" + TextUtils.htmlEncode(String.valueOf(link.getLinkTitle())) + "</a></div>";
            }

            // The result has no outer wrapper element, unlike Galleries.toHtml, which wraps its
            // output in a div.
            return html;
        }
        else return "";
    }
}
