/*
 * Groups downloadable forms under a named, ranked category and renders them as HTML. It writes an
 * h3 heading, then one div per form in array order. Each div holds a link to the form's file under
 * /docs/, the form name, a line break and the description.
 */
package com.welrivio.stayconnected.data;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class LinksForms implements Serializable {
    private static final long serialVersionUID = 6512810989796492643L;

    private int CategoryID;
    private String CategoryName;
    private Integer Rank;
    private LinkForm[] LinksForms;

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

    public LinkForm[] getLinksForms() {
        return LinksForms;
    }

    public void setLinksForms(LinkForm[] linksForms) {
        LinksForms = linksForms;
    }

    public String toHtml() {
        // A null or empty array returns an empty string, which also drops the heading.
        if (getLinksForms() != null && getLinksForms().length > 0) {

            String html = "<h3>" + TextUtils.htmlEncode(String.valueOf(CategoryName)) + "</h3>";

            // Example: the file name A B.pdf is URI-encoded to A%20B.pdf, which HTML escaping
            // leaves unchanged, giving the href /docs/A%20B.pdf; a name such as x/y becomes x%2Fy,
            // so it stays one segment.
            for (LinkForm form : LinksForms) {

                // Values are HTML-escaped and the filename is encoded as one path segment under
                // /docs/. The description is the only value replaced with "" when null. A null
                // filename gives "/docs/null".
                html += "<div><a href='/docs/" + TextUtils.htmlEncode(String.valueOf(Uri.encode(form.getFilename()))) + "'>" + TextUtils.htmlEncode(String.valueOf(form.getFormName())) + "</a><br />" + (form.getFormDesc() == null ? "" : TextUtils.htmlEncode(form.getFormDesc())) + "</div>";
            }

            // Returns only the heading and the form divs, with no outer wrapper.
            return html;
        }
        else return "";
    }
}
