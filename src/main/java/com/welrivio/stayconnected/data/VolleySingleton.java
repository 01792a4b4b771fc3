/*
 * Creates the request queue on first use with the application context, so it must not be called
 * before App.onCreate has set that context.
 */
package com.welrivio.stayconnected.data;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrivio.stayconnected.App;

/**
 * The one Volley request queue of the app, made on first use.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(App.getAppContext());
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot both create a queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) sInstance = new VolleySingleton();
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
