// Stand-in for Firebase Analytics (a Google service that cannot run here): not the real client.
// It keeps nothing and sends nothing; each user property is written to the log under the tag
// "FirebaseAnalytics" as "setUserProperty <name>=<value>".
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }
}
