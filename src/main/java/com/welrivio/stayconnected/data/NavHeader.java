/*
 * Names a navigation header by school ID, title and an optional NavigationItem. equals and
 * hashCode cover all three, so two headers built from the same values compare equal and hash
 * alike.
 */
package com.welrivio.stayconnected.data;

public class NavHeader {
    private int SchoolId;
    private String Title;
    private NavigationItem Item;

    /**
     * The constructor goes through the setters, so any logic later added to them also runs at
     * creation.
     */
    public NavHeader(int schoolId, String title, NavigationItem item) {
        setSchoolId(schoolId);
        setTitle(title);
        setItem(item);
    }

    public int getSchoolId() {
        return SchoolId;
    }

    public void setSchoolId(int schoolId) {
        this.SchoolId = schoolId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public NavigationItem getItem() {
        return Item;
    }

    public void setItem(NavigationItem item) {
        this.Item = item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain NavHeader.
        if (o == null || getClass() != o.getClass()) return false;

        NavHeader navHeader = (NavHeader) o;

        if (SchoolId != navHeader.SchoolId) return false;
        // Title is dereferenced without a null check, so equals and hashCode both require a
        // non-null Title; only Item may be null.
        if (!Title.equals(navHeader.Title)) return false;
        return Item != null ? Item.equals(navHeader.Item) : navHeader.Item == null;

    }

    @Override
    public int hashCode() {
        int result = SchoolId;
        // For SchoolId 2, a title hash h and a null Item, the result is 31 × (62 + h), or 1922 +
        // 31h, and int overflow wraps silently.
        result = 31 * result + Title.hashCode();
        result = 31 * result + (Item != null ? Item.hashCode() : 0);
        return result;
    }
}
