package com.welrivio.stayconnected;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;

/**
 * The application: gives the code a context outside activities, its log tag and the event bus
 * that carries "updateNavigation" to the dashboard.
 */
public class App extends Application {
    private static Context sContext;
    private static Bus sBus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per process. Until this line has run, getAppContext and getBus return null, so
        // nothing may use them before the application is created.
        sContext = getApplicationContext();
        sBus = new Bus();
    }

    public static String getTag() {
        return "StayConnected";
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Bus getBus() {
        return sBus;
    }
}
