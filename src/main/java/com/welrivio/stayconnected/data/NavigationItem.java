/*
 * Serializable data holder for one navigation entry: an id, an optional parent id, a title and
 * subtitle, an icon string, a type, content, enabled and system flags, a rank, the time it was
 * added and a school id. Its nested enum ties each kind of entry to a numeric id and a drawable
 * resource. getById turns a numeric id back into a kind, so an item read as data can pick its icon
 * through getType().IconResourceId.
 */
package com.welrivio.stayconnected.data;

import com.welrivio.stayconnected.R;

import java.io.Serializable;

import org.joda.time.DateTime;

public class NavigationItem implements Serializable
{
    private static final long serialVersionUID = -9129632239888359512L;

    /**
     * Each constant pairs a numeric id with a drawable resource id. getById matches on those ids,
     * not on ordinals, so declaration order need not follow the numbers, as the last three
     * constants (10015, 10017, 10016) show.
     */
    public enum NavigationItemType
    {
        /**
         * The fallback kind carries 0 instead of a drawable id, so code that reads IconResourceId
         * must handle that case.
         */
        NAV_UNKNOWN(10000, 0),
        NAV_NEWS(10001, R.drawable.ic_flare_black_24dp),
        NAV_EVENTS(10002, R.drawable.ic_event_black_24dp),
        NAV_STAFF(10003, R.drawable.ic_group_black_24dp),
        NAV_SCHOOLS(10004, R.drawable.ic_home_black_24dp),
        NAV_NOTIFICATIONS(10005, R.drawable.ic_error_outline_black_24dp),
        NAV_SETTINGS(10006, R.drawable.ic_settings_black_24dp),
        NAV_PRIVACY(10007, R.drawable.ic_security_black_24dp),
        NAV_WEBLINK (10008, R.drawable.ic_link_black_24dp),
        NAV_CONTENT(10009, R.drawable.ic_content_copy_black_24dp),
        NAV_CONTENTPAGE(10010, R.drawable.ic_view_headline_black_24dp),
        NAV_FORM(10011, R.drawable.ic_chat_bubble_outline_black_24dp),
        NAV_DEPARTMENTS(10015, R.drawable.baseline_group_black_24),
        NAV_ADMINDEPARTMENT(10017, R.drawable.baseline_group_black_24),
        NAV_SCHOOLPROFILE(10016, R.drawable.ic_home_black_24dp);
        public int IconResourceId;
        public int Id;
        NavigationItemType(int id, int drawableResourceId) {
            IconResourceId = drawableResourceId;
            Id = id;
        }
        /**
         * Scans the constants in declaration order and returns the first whose Id matches. For
         * example, 10016 gives NAV_SCHOOLPROFILE, while an id no constant uses, such as 10012,
         * gives NAV_UNKNOWN rather than null.
         */
        public static NavigationItemType getById(int id) {
            for (NavigationItemType i : values()) {
                if (i.Id == id) return i;
            }
            return NavigationItemType.NAV_UNKNOWN;
        }
    }
    private int Id;
    /**
     * Boxed so that an item without a parent can hold null; callers that unbox it need to check
     * for that.
     */
    private Integer ParentId;
    private String Title;
    private String SubTitle;
    private String Icon;
    private NavigationItemType Type;
    private String Content;
    private boolean IsEnabled;
    private boolean IsSystem;
    private int Rank;
    private DateTime DateAdded;
    private int SchoolId;

    public int getId() {
        return Id;
    }
    public void setId(int id) {
        this.Id = id;
    }

    public Integer getParentId() {
        return ParentId;
    }
    public void setParentId(Integer parentId) {
        this.ParentId = parentId;
    }

    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        this.Title = title;
    }

    public String getSubTitle() {
        return SubTitle;
    }
    public void setSubTitle(String subTitle) {
        this.SubTitle = subTitle;
    }

    public String getIcon() {
        return Icon;
    }
    public void setIcon(String icon) {
        this.Icon = icon;
    }

    public NavigationItemType getType() {
        return Type;
    }
    public void setType(NavigationItemType type) {
        this.Type = type;
    }

    public String getContent() {
        return Content;
    }
    public void setContent(String content) {
        this.Content = content;
    }

    public boolean isEnabled() {
        return IsEnabled;
    }
    public void setEnabled(boolean enabled) {
        this.IsEnabled = enabled;
    }

    public boolean isSystem() {
        return IsSystem;
    }
    public void setSystem(boolean system) {
        this.IsSystem = system;
    }

    public int getRank() {
        return Rank;
    }
    public void setRank(int rank) {
        this.Rank = rank;
    }

    public DateTime getDateAdded() {
        return DateAdded;
    }
    public void setDateAdded(DateTime dateAdded) {
        this.DateAdded = dateAdded;
    }

    public int getSchoolId() {
        return SchoolId;
    }
    public void setSchoolId(int schoolId) {
        this.SchoolId = schoolId;
    }
}
