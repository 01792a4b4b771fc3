/*
 * Carries one content page as a serializable bean. It holds a title, subtitle and text, a
 * visibility flag and a slug, plus a second block with its own type, title, subtitle and body. It
 * also holds arrays of link categories, form categories and image galleries. Each getter and
 * setter only reads or writes its field; the nested arrays render themselves through their own
 * toHtml methods.
 */
package com.welrivio.stayconnected.data;

import java.io.Serializable;

public class ContentPage implements Serializable {
    private static final long serialVersionUID = -5640611790517826514L;

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int Id;
    private String Text;
    private String Title;
    private String SubTitle;
    private boolean IsVisible;
    private String Slug;
    /**
     * Boxed Integer, so null is a possible value, unlike the int Id; code that compares it to a
     * number must handle null first.
     */
    private Integer SecondaryContenetType;
    private String SecondaryContentTitle;
    private String SecondaryContentSubTitle;
    private String SecondaryContent;
    /**
     * These three arrays start as null and no method here fills them, so callers that loop over
     * them must check for null first.
     */
    private Links[] Links;
    private LinksForms[] Forms;
    private Galleries[] Galleries;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public boolean isVisible() {
        return IsVisible;
    }

    public void setVisible(boolean visible) {
        IsVisible = visible;
    }

    public String getSlug() {
        return Slug;
    }

    public void setSlug(String slug) {
        Slug = slug;
    }

    public Integer getSecondaryContenetType() {
        return SecondaryContenetType;
    }

    public void setSecondaryContenetType(Integer secondaryContenetType) {
        SecondaryContenetType = secondaryContenetType;
    }

    public String getSecondaryContentTitle() {
        return SecondaryContentTitle;
    }

    public void setSecondaryContentTitle(String secondaryContentTitle) {
        SecondaryContentTitle = secondaryContentTitle;
    }

    public String getSecondaryContentSubTitle() {
        return SecondaryContentSubTitle;
    }

    public void setSecondaryContentSubTitle(String secondaryContentSubTitle) {
        SecondaryContentSubTitle = secondaryContentSubTitle;
    }

    public String getSecondaryContent() {
        return SecondaryContent;
    }

    public void setSecondaryContent(String secondaryContent) {
        SecondaryContent = secondaryContent;
    }

    public Links[] getLinks() {
        return Links;
    }

    public void setLinks(Links[] links) {
        Links = links;
    }

    public LinksForms[] getForms() {
        return Forms;
    }

    public void setForms(LinksForms[] forms) {
        Forms = forms;
    }

    /**
     * Returns the array held by this object, not a copy.
     */
    public Galleries[] getGalleries() {
        return Galleries;
    }

    public void setGalleries(Galleries[] galleries) {
        Galleries = galleries;
    }
}
