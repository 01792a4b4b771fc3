/*
 * Builds the request URLs for the app's web service endpoints as plain strings and holds no state.
 * Every method except getDistrictsUrl joins Common.getBaseWebsiteUrl() to a fixed path, then
 * appends a page, item or school id, or an article count, where the endpoint takes one.
 * getDistrictsUrl reads its URL from an app string resource instead, so it does not depend on that
 * base URL.
 */
package com.welrivio.stayconnected.service;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;

import org.apache.commons.lang3.StringUtils;

public class WebServiceUrl {
    /**
     * Needs App to hold its context before the call, because the URL comes from resources rather
     * than from the base website URL.
     */
    public static String getDistrictsUrl(){
        return App.getAppContext().getString(R.string.district_list_url);
    }

    /**
     * The count goes in the path and the school ids in the query, so ids {3, 7} with 10 articles
     * give base + /svc/news/list/10?schools=3|7. An empty id array leaves the schools value empty.
     */
    public static String getRecentNewsArticlesUrl(int articles, int[] schoolIds) {
        String ids = StringUtils.join(schoolIds, '|');
        return Common.getBaseWebsiteUrl() + "/svc/news/list/" + articles + "?schools=" + ids;
    }

    /**
     * Has the same shape as the recent-news URL, but the number in the path is the starting point
     * from, not a count.
     */
    public static String getArchiveNewsArticlesUrl(int from, int[] schoolIds) {
        String ids = StringUtils.join(schoolIds, '|');
        return Common.getBaseWebsiteUrl() + "/svc/news/archive/" + from + "?schools=" + ids;
    }

    public static String getSingleNewsArticleUrl(int id) {
        return Common.getBaseWebsiteUrl() + "/svc/news/get/" + id;
    }

    public static String getNotificationUrl(int id) { return Common.getBaseWebsiteUrl() + "/svc/notification/get/" + id; }

    public static String getNotificationsUrl() { return Common.getBaseWebsiteUrl() + "/svc/notification/list/"; }

    public static String getStaffListUrl() {return Common.getBaseWebsiteUrl() + "/svc/staff/list"; }

    public static String getStaffListBySchoolUrl(int schoolId) {return Common.getBaseWebsiteUrl() + "/svc/staff/listbyschool/" + schoolId; }

    public static String getSchoolListUrl() {return Common.getBaseWebsiteUrl() + "/svc/schools/list"; }

    public static String getClosingsUrl() {return Common.getBaseWebsiteUrl() + "/svc/closings/get"; }

    public static String getEventsListUrl() {return Common.getBaseWebsiteUrl() + "/svc/events/list"; }

    public static String getNavigationUrl() {return Common.getBaseWebsiteUrl() + "/svc/navigation/get"; }

    public static String getSubscriptionUpdateUrl() {return Common.getBaseWebsiteUrl() + "/svc/subscription/update"; }

    public static String getContentPageUrl(int pageId){
        return Common.getBaseWebsiteUrl() + "/svc/contentpage/get/" + pageId;
    }

    public static String getDistrictInfoUrl(){
        return Common.getBaseWebsiteUrl() + "/svc/district/get";
    }

    public static String getContentPageLinks(int pageId){
        return Common.getBaseWebsiteUrl() + "/svc/contentpage/getlinks/" + pageId;
    }

    public static String getContentPageLinksForms(int pageId) {
        return Common.getBaseWebsiteUrl() + "/svc/contentpage/getlinksforms/" + pageId;
    }

    public static String getContentPageGallery(int pageId){
        return Common.getBaseWebsiteUrl() + "/svc/contentpage/getgallery/" + pageId;
    }

    public static String getDistrictDepartments() { return Common.getBaseWebsiteUrl() + "/svc/admindepartments/get"; }

    public static String getDistrictDepartment(int id) {
        return Common.getBaseWebsiteUrl() + "/svc/admindepartment/get/" + id;
    }
}
