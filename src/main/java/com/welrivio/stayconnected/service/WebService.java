/*
 * Fetches app data with Volley GET requests and parses the JSON into data classes with Gson on a
 * background thread. Every public getter builds its URL from WebServiceUrl and calls sendRequest.
 * Some of them, such as staff, menu, events and first-page news, first hand the callback a stored
 * copy from Cache and then the network result, so onResponse can run twice. sendRequest adds hash
 * headers, shows the caller's progress bar, writes parsed results to Cache under the given key,
 * and wires the retry button to send the same request again.
 */
package com.welrivio.stayconnected.service;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.Cache;
import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.data.ContentPage;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.DistrictInfo;
import com.welrivio.stayconnected.data.EventData;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.NewsArticle;
import com.welrivio.stayconnected.data.Notification;
import com.welrivio.stayconnected.data.School;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.data.UpdateSubscriptionResponse;
import com.welrivio.stayconnected.data.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WebService
{
    /**
     * Names under which parsed results are stored in Cache; getAllKeys returns all eight in one
     * array.
     */
    public static class CacheKeys
    {
        static String MENU = "menu";
        static String STAFF = "staff";
        static String ADMIN_DEPARTMENTS = "admin-departments";
        static String NEWS = "news";
	    static String NEWS_ARCHIVE = "news-archive";
        static String EVENTS = "events";
        static String SCHOOLS = "schools";
        static String DISTRICT_INFO = "district-info";

        public static String[] getAllKeys()
        {
            return new String[] { MENU, STAFF, ADMIN_DEPARTMENTS, NEWS, NEWS_ARCHIVE, EVENTS, SCHOOLS, DISTRICT_INFO };
        }
    }

    /**
     * Key placed between path and timestamp in the string that getHeaders hashes into x-hash-1.
     */
    private static String SharedKey = "YOUR_SHARED_KEY";

    /**
     * Delivers a stored copy synchronously through onResponse, before any network result. A null
     * key or an empty cache entry makes it do nothing, and it never touches the progress or retry
     * views.
     */
    private static <T> void getCachedItem(String key, IWebServiceCallback<T> callback, Class<T> classType)
    {
        if (key == null)
            return;

        T cached = Cache.get(key, classType);
        if (cached != null) callback.onResponse(cached);
    }

    public static void getArchiveNewsArticles(IWebServiceCallback<NewsArticle[]> callback, int page, boolean clearCache, int schoolId)
    {
        getNewsArticles(callback, page, clearCache, schoolId, true);
    }

    public static void getRecentNewsArticles(IWebServiceCallback<NewsArticle[]> callback, int page, boolean clearCache, int schoolId)
    {
        getNewsArticles(callback, page, clearCache, schoolId, false);
    }

    /**
     * A schoolId of -1 means all selected schools, and only page 0 for all schools is read from
     * and written to the cache. For example, schoolId 7 requests [7] with no cache. A call with -1
     * on page 0 uses NEWS or NEWS_ARCHIVE. Any other negative value uses the selected schools but
     * skips the cache.
     */
    private static void getNewsArticles(IWebServiceCallback<NewsArticle[]> callback, int page, boolean clearCache, int schoolId, boolean archive)
    {
        int[] schoolIds;
        if (schoolId > -1)
        {
            // Single school Id has been passed in
            schoolIds = new int[1];
            schoolIds[0] = schoolId;
        }
        else
        {
            List<School> schools = Common.getSelectedSchools();
            schoolIds = new int[schools.size()];
            for (int idx = 0; idx < schools.size(); idx++) schoolIds[idx] = schools.get(idx).getId();
        }

        String cacheKey = null;
        if (schoolId == -1 && page == 0) cacheKey = archive
				? CacheKeys.NEWS_ARCHIVE
	            : CacheKeys.NEWS;

        if (page == 0 && schoolId == -1) getCachedItem(cacheKey, callback, NewsArticle[].class);

        sendRequest((archive
					? WebServiceUrl.getArchiveNewsArticlesUrl(page, schoolIds)
		            : WebServiceUrl.getRecentNewsArticlesUrl(page, schoolIds)),
	            NewsArticle[].class, callback, null, clearCache, cacheKey);
    }

    public static void getDistrictInfo(IWebServiceCallback<DistrictInfo> callback)
    {
        // Results are written under DISTRICT_INFO, but no stored copy is read first, so the
        // callback waits for the network.
        sendRequest(WebServiceUrl.getDistrictInfoUrl(), DistrictInfo.class, callback, null, false, CacheKeys.DISTRICT_INFO);
    }

    /**
     * Single items, content pages and notifications pass no cache key, so Cache is neither read
     * nor written for them.
     */
    public static void getSingleNewsArticle(int articleId, IWebServiceCallback<NewsArticle> callback)
    {
        sendRequest(WebServiceUrl.getSingleNewsArticleUrl(articleId), NewsArticle.class, callback, null, false, null);
    }

    public static void getContentPage(int id, IWebServiceCallback<ContentPage> callback)
    {
        sendRequest(WebServiceUrl.getContentPageUrl(id), ContentPage.class, callback, null, false, null);
    }

    public static void getNotification(int notificationId, IWebServiceCallback<Notification> callback)
    {
        sendRequest(WebServiceUrl.getNotificationUrl(notificationId), Notification.class, callback, null, false, null);
    }

    public static void getNotifications(IWebServiceCallback<Notification[]> callback)
    {
        sendRequest(WebServiceUrl.getNotificationsUrl(), Notification[].class, callback, null, false, null);
    }

    public static void getStaffList(IWebServiceCallback<Staff[]> callback)
    {
        // The staff list delivers any stored copy first and then the fresh list; both arrive
        // through onResponse.
        getCachedItem(WebService.CacheKeys.STAFF, callback, Staff[].class);
        sendRequest(WebServiceUrl.getStaffListUrl(), Staff[].class, callback, null, false, CacheKeys.STAFF);
    }

    public static void getSchoolsList(IWebServiceCallback<School[]> callback, boolean useCache)
    {
        // With useCache false no stored schools are shown, but the fresh list still overwrites the
        // SCHOOLS entry.
        if (useCache) getCachedItem(CacheKeys.SCHOOLS, callback, School[].class);

        sendRequest(WebServiceUrl.getSchoolListUrl(), School[].class, callback, null, false, CacheKeys.SCHOOLS);
    }

    public static void getClosings(IWebServiceCallback<SchoolClosing[]> callback)
    {
        sendRequest(WebServiceUrl.getClosingsUrl(), SchoolClosing[].class, callback, null, false, null);
    }

    public static void getAdminDepartments(IWebServiceCallback<AdminDepartment[]> callback)
    {
        // Written under ADMIN_DEPARTMENTS but never read first.
        sendRequest(WebServiceUrl.getDistrictDepartments(), AdminDepartment[].class, callback, null, false, CacheKeys.ADMIN_DEPARTMENTS);
    }

    public static void getAdminDepartment(int id, IWebServiceCallback<AdminDepartment> callback)
    {
        sendRequest(WebServiceUrl.getDistrictDepartment(id), AdminDepartment.class, callback, null, false, null);
    }

    public static void getDistricts(IWebServiceCallback<District[]> callback)
    {
        // The only request here that passes extra headers; sendRequest copies this x-api-key into
        // its own header map along with the hash headers.
        Map<String,String> headers = new HashMap<String, String>();
        headers.put("x-api-key", App.getAppContext().getResources().getString(R.string.x_api_key));
        sendRequest(WebServiceUrl.getDistrictsUrl(), District[].class, callback, headers, false, null);
    }

    public static void getEventData(IWebServiceCallback<EventData[]> callback, int schoolid)
    {
        String uri;

        // The selected schools are read even when a single schoolid is given, but they are
        // searched only when schoolid is -1.
        List<School> schools = Common.getSelectedSchools();

        int[] schoolids = new int[schools.size()];
        for (int idx = 0; idx < schools.size(); idx++) schoolids[idx] = schools.get(idx).getId();
        int[] searchIds;
        if (schoolid > -1)
        {
            // Single school Id has been passed in
            searchIds = new int[1];
            searchIds[0] = schoolid;

        }
        else
        {
            // Search by all schools
            searchIds = schoolids;
        }
        // Get pipe-separated list of school IDs to search by
        String schoolIdList = StringUtils.join(searchIds, '|');

        // Events run from now to six months ahead, both dates formatted with Common.DateFormatter.
        // For example, schools 3 and 9 give schools=3|9.
        uri = String.format("%s?start=%s&end=%s&schools=%s", WebServiceUrl.getEventsListUrl(), DateTime.now().toString(Common.DateFormatter), DateTime.now().plusMonths(6).toString(Common.DateFormatter), schoolIdList);

        // Only the all-schools query reads and writes EVENTS, so a single-school result never
        // replaces the combined list.
        if (schoolid == -1) getCachedItem(WebService.CacheKeys.EVENTS, callback, EventData[].class);
        String cacheKey;
        if (schoolid == -1)
            cacheKey = WebService.CacheKeys.EVENTS;
        else
            cacheKey = null;

        sendRequest(uri, EventData[].class, callback, null, false, cacheKey);
    }

    public static void getNavigationMenu(IWebServiceCallback<NavigationItem[]> callback)
    {
        getCachedItem(CacheKeys.MENU, callback, NavigationItem[].class);

        sendRequest(WebServiceUrl.getNavigationUrl(), NavigationItem[].class, callback, null, false, CacheKeys.MENU);
    }

    /**
     * The topic set comes from GcmSubscriptionService, so a first call seeds and saves the default
     * topics.
     */
    public static void updateSubscriptions(IWebServiceCallback<UpdateSubscriptionResponse> callback, String registration_id, String oldRegId, String project_id)
    {
        String uri = WebServiceUrl.getSubscriptionUpdateUrl();
        List<School> schools = Common.getSelectedSchools();
        Set<String> topics = GcmSubscriptionService.getSelectedTopics();
        String schoolsString = "";
        String topicsString = "";

        for(School school:schools)
            schoolsString += "&s=" + school.getId();

        for(String topic:topics)
            topicsString += "&t=" + topic;

        // r is the token, with one s per selected school, one t per topic, o for the old token,
        // then fcm and project_id. For example, token A, schools 3 and 5, topic x, no old token
        // and project P give ?r=A&s=3&s=5&t=x&o=&fcm=True&project_id=P.
        String params = "?r=" + registration_id + schoolsString + topicsString + "&o=" + oldRegId + "&fcm=True&project_id=" + project_id;
        uri += params;

        sendRequest(uri, UpdateSubscriptionResponse.class, callback, null, false, null);
    }

    /**
     * Queues a GET and parses its string body into classType on an AsyncTask. At the start the
     * progress bar is shown and the retry button hidden. On success both are hidden; on any
     * failure the retry button is shown. onResponse runs after the cache write, so a listener that
     * reads Cache already sees the new data.
     */
    public static <T> void sendRequest(
            String url,
            final Class<T> classType,
            final IWebServiceCallback<T> callback,
            final Map<String, String> headers,
            final boolean clearCache,
            String cacheKey)
    {
        Log.d(App.getTag(), url);
        final String finalCacheKey = cacheKey;
        // clearCache empties Volley's whole HTTP cache, not only this URL's entry.
        if (clearCache) VolleySingleton.getInstance().getRequestQueue().getCache().clear();

        setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.VISIBLE, View.GONE);

        StringRequest request = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(final String response)
                {
                    try
                    {
                        // doInBackground parses off the main thread, and onPostExecute runs on the
                        // main thread, where the views and callback are touched.
                        new AsyncTask<Object, Object, T>()
                        {
                            private JsonParseException mParseError;

                            @Override
                            protected T doInBackground(Object... params)
                            {
                                // The adapter lets DateTime fields read "/Date(millis)/" strings;
                                // a new Gson instance is built for every response.
                                Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();
                                try
                                {
                                    // A body that is empty or the JSON literal null parses to null
                                    // without an error, and that null then goes to Cache.write and
                                    // onResponse.
                                    return gson.fromJson(response, classType);
                                } catch (JsonParseException ex)
                                {
                                    mParseError = ex;
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(T object)
                            {
                                super.onPostExecute(object);
                                // A response that is not the expected JSON is an error, as a failed request is.
                                if (mParseError != null)
                                {
                                    mParseError.printStackTrace();
                                    setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.GONE, View.VISIBLE);
                                    callback.onErrorResponse();
                                    return;
                                }
                                // Only parsed results reach the cache, so a failed request leaves
                                // the earlier stored copy in place.
                                if (finalCacheKey != null) Cache.write(finalCacheKey, object);

                                callback.onResponse(object);

                                setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.GONE, View.GONE);
                            }

                        }.execute();
                    } catch (Exception ex)
                    {
                        // Reached if the AsyncTask cannot be created or started; that case is
                        // handled like a failed request.
                        ex.printStackTrace();
                        setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.GONE, View.VISIBLE);
                        callback.onErrorResponse();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Removes this URL's cached response so a later attempt does not reuse it.
                    VolleySingleton.getInstance().getRequestQueue().getCache().remove(url);
                    String errMessage = error == null ? "error null" : error.getMessage();
                    // When error is null the first line already sets a non-null message, so
                    // toString is only called on a real error whose getMessage is null.
                    errMessage = errMessage == null ? error.toString() : errMessage;

                    Log.d(App.getTag(), errMessage);

                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        Log.d(App.getTag(), new String(error.networkResponse.data) );
                    }

                    setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.GONE, View.VISIBLE);

                    callback.onErrorResponse();
                }
            })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headerParams = new HashMap<String, String>();

                if (headers != null)
                {
                    for (String key : headers.keySet()) headerParams.put(key, headers.get(key));
                }

                String path = getUrl().substring(getUrl().indexOf("/", 7));
                // Minute-precision UTC time in yyyy-MM-dd HH:mm form, sent as x-dt-1 beside the
                // hash built from it.
                String fts = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm");
                // The hashed string is path, key and time joined by underscores, passed through
                // Common.SHA1.
                String hashString = String.format("%s_%s_%s", path, WebService.SharedKey, fts);
                String encryptedHash = null;

                try
                {
                    encryptedHash = Common.SHA1(hashString);
                    headerParams.put("x-hash-1", encryptedHash);
                    headerParams.put("x-dt-1", fts);
                    Log.d(App.getTag(), fts);
                    Log.d(App.getTag(), encryptedHash);
                    Log.d(App.getTag(), path);

                } catch (NoSuchAlgorithmException e) {
                    // If hashing throws, neither x-hash-1 nor x-dt-1 is added, and only the
                    // caller's headers are sent.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return headerParams;
            }

        };

        request.setShouldCache(true);
        // Sets a 20-second timeout with zero automatic retries, so a slow server fails once and
        // the retry button takes over.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().getRequestQueue().add(request);

        // The listener adds the same request object back to the queue; each sendRequest call
        // replaces the button's listener with one for its own request.
        if (callback.getRetryButton() != null)
        {
            callback.getRetryButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setViewVisibilities(callback.getProgressbar(), callback.getRetryButton(), View.VISIBLE, View.GONE);

                    VolleySingleton.getInstance().getRequestQueue().add(request);
                }
            });
        }

    }

    /**
     * Null views are skipped, so callbacks with no UI, such as the one in
     * RegistrationIntentService, can return null.
     */
    private static void setViewVisibilities(final View progressbar, final View retryButton, final int progressbarVisibility, final int retryButtonVisibility)
    {
        if (progressbar != null) progressbar.setVisibility(progressbarVisibility);
        if (retryButton != null) retryButton.setVisibility(retryButtonVisibility);
    }

}
