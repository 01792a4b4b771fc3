package com.welrivio.stayconnected.data;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Serializable district settings read from and written to JSON with Gson. The field names double
 * as the JSON keys.
 */
public class District implements Serializable {
    private static final long serialVersionUID = 8749138493204680892L;

    private String Id;
    private String Name;
    private String State;
    private String Url;
    private String LogoUrl;
    private String PrimaryColor;
    private boolean UseDashboard;
    private boolean IsCustom;
    private boolean UseStaticHeader;
    private String UniqueName;
    /**
     * The display flags are boxed Booleans so a missing key stays null. Their getters then
     * substitute a per-flag default instead of false.
     */
    private Boolean ShowSchoolSelectionOnFirstRun;
    private Boolean ShowSchoolsOnNews;
    private Boolean ShowShareThisOnNews;
    private Boolean ShowSchoolDirectoryOnProfile;
    private Boolean ShowPrivacyOnSettings;
    private Boolean ShowSchoolsOnEvents;
    private Boolean DashboardDistrictLast;

    @Override
    public String toString() {
        // Produces "<state> <name>"; a null part prints as "null", for example "null Springfield".
        return String.format("%s %s", getState(), getName());
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    public String getPrimaryColor() {
        return PrimaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        PrimaryColor = primaryColor;
    }

    public boolean isCustom() {
        return IsCustom;
    }

    public void setCustom(boolean custom) {
        IsCustom = custom;
    }

    public boolean isUseDashboard() {
        return UseDashboard;
    }

    public void setUseDashboard(boolean useDashboard) {
        UseDashboard = useDashboard;
    }

    public String serialize() {
        // Gson writes the raw field values, so flags that are null stay null in the JSON rather
        // than taking their getter defaults.
        return new Gson().toJson(this);
    }

    public static District create(String json){
        // Returns null for a null or empty input; malformed JSON throws Gson's
        // JsonSyntaxException.
        return new Gson().fromJson(json, District.class);
    }

    public boolean isUseStaticHeader() {
        return UseStaticHeader;
    }

    public void setUseStaticHeader(boolean useStaticHeader) {
        UseStaticHeader = useStaticHeader;
    }

    public String getUniqueName() {
        return UniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.UniqueName = uniqueName;
    }

    /**
     * Should we show the school selection page on the first run of the application. Default (if null):
     * false
     * @return A value indicating whether or not to show the page.
     */
    public Boolean getShowSchoolSelectionOnFirstRun() {
        Boolean defaultValue = false;

        // Only null is replaced. An explicit false from the source is kept.
        return defaultValue(ShowSchoolSelectionOnFirstRun, defaultValue);
    }

    public void setShowSchoolSelectionOnFirstRun(Boolean showSchoolSelectionOnFirstRun) {
        ShowSchoolSelectionOnFirstRun = showSchoolSelectionOnFirstRun;
    }

    /**
     * Should we show the school listing on the news page. Default (if null): true
     * @return A value indicating whether or not to show the page.
     */
    public Boolean getShowSchoolsOnNews() {
        Boolean defaultValue = true;

        // Here the default is true, unlike most flags, so a missing key shows the school listing.
        return defaultValue(ShowSchoolsOnNews, defaultValue);
    }

    public void setShowSchoolsOnNews(Boolean showSchoolsOnNews) {
        this.ShowSchoolsOnNews = showSchoolsOnNews;
    }

    /**
     * Should we show the 'share this' section on the news post page. Default (if null): false
     * @return A value indicating whether or not to show the page.
     */
    public Boolean getShowShareThisOnNews() {
        Boolean defaultValue = false;

        return defaultValue(ShowShareThisOnNews, defaultValue);
    }

    public void setShowShareThisOnNews(Boolean showShareThisOnNews) {
        this.ShowShareThisOnNews = showShareThisOnNews;
    }

    /**
     * Should we show the school directory on the profile. Default (if null): false
     * @return A value indicating whether or not to show the directory.
     */
    public Boolean getShowSchoolDirectoryOnProfile() {
        Boolean defaultValue = false;

        return defaultValue(ShowSchoolDirectoryOnProfile, defaultValue);
    }

    public void setShowSchoolDirectoryOnProfile(Boolean showSchoolDirectoryOnProfile) {
        this.ShowSchoolDirectoryOnProfile = showSchoolDirectoryOnProfile;
    }

    /**
     * Should we show the Privacy settings of the mobile app. Default (if null): false
     * @return A value indicating whether or not to show the privacy policy section of the settings.
     */
    public Boolean getShowPrivacyOnSettings() {
        Boolean defaultValue = false;

        return defaultValue(ShowPrivacyOnSettings, defaultValue);
    }

    public void setShowPrivacyOnSettings(Boolean showPrivacyOnSettings) {
        this.ShowPrivacyOnSettings = showPrivacyOnSettings;
    }

    /**
     * Should we show the school section on event details. Default (if null): true
     * @return A value indicating whether or not to show the school section on event details.
     */
    public Boolean getShowSchoolsOnEvents() {
        Boolean defaultValue = true;

        // Defaults to true when null, the same as ShowSchoolsOnNews.
        return defaultValue(ShowSchoolsOnEvents, defaultValue);
    }

    public void setShowSchoolsOnEvents(Boolean showSchoolsOnEvents) {
        this.ShowSchoolsOnEvents = showSchoolsOnEvents;
    }

    /**
     * Should we show the district icon last on the dashboard. Default (if null): false
     * @return A value indicating whether or not to show the icon last.
     */
    public Boolean getDashboardDistrictLast() { return defaultValue(this.DashboardDistrictLast, false); }

    public void setDashboardDistrictLast(Boolean dashboardDistrictLast) {
        this.DashboardDistrictLast = dashboardDistrictLast;
    }

    /**
     * Gets the given <pre>checkValue</pre> when its value is not null. Otherwise it returns the default value.
     * @param checkValue The value to check for null for.
     * @param defaultValue The default value to use if <pre>checkValue</pre> is null.
     * @param <T> The type of value to be returned.
     * @return The correct value from the checked value and the default.
     */
    private static <T> T defaultValue(T checkValue, T defaultValue){
        // Returns defaultValue as given, so a null default would give null.
        return (checkValue == null) ? defaultValue : checkValue;
    }
}
