/*
 * Groups gallery images under a ranked category and renders the group as HTML. toHtml builds an h2
 * heading from the category text and adds one captioned image block for each image that has a
 * path. It then wraps the whole result in a gallery div.
 */
package com.welrivio.stayconnected.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Galleries implements Serializable {
    private static final long serialVersionUID = 8738593088244354012L;

    private int CategoryID;
    private String CategoryText;
    private Integer Rank;
    private GalleryImage[] Images;

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryText() {
        return CategoryText;
    }

    public void setCategoryText(String categoryText) {
        CategoryText = categoryText;
    }

    public Integer getRank() {
        return Rank;
    }

    public void setRank(Integer rank) {
        Rank = rank;
    }

    public GalleryImage[] getImages() {
        return Images;
    }

    public void setImages(GalleryImage[] images) {
        Images = images;
    }

    public String toHtml() {
        // CategoryText and image fields are HTML-escaped; a null prints as "null".
        String html = "<h2>" + TextUtils.htmlEncode(String.valueOf(CategoryText)) + "</h2>";

        // A null Images array yields only the heading inside the gallery div; for category Art,
        // that is the h2 Art and nothing else.
        if (Images != null) {

            for (GalleryImage image : Images) {
                // Images without a path are skipped entirely, so their alt text and caption are
                // never shown. Every element of the array must be non-null, because getPath is
                // called on each one.
                if (image.getPath() != null) {
                    html += "<div class=\"gallery-image\"><img src =\"" + TextUtils.htmlEncode(image.getPath()) + "\" alt=\"" + TextUtils.htmlEncode(String.valueOf(image.getAlt())) + "\" /><div class=\"gallery-image-caption\">" + TextUtils.htmlEncode(String.valueOf(image.getCaption())) + "</div></div>";
                }
            }
        }

        return "<div class=\"gallery\">" + html + "</div>";
    }
}
