/*
 * Nothing is sent to Firebase: user properties and events are only written to the log under the
 * tag Analytics.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's FirebaseAnalytics: one instance per process, and everything it
 * gets is written to the log.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final String packageName;

    private FirebaseAnalytics(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics(context.getApplicationContext());
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.i("Analytics", packageName + " user property " + name + ": " + value);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet())
            text.append(' ').append(key).append('=').append(params.get(key));
        Log.i("Analytics", packageName + " event " + name + ":" + text);
    }
}
