package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's FirebaseAnalytics (obfuscated name a_2): one instance per
 * process, and every event it gets is written to the log.
 */
public class a_2 {
    private static a_2 instance;
    private final String packageName;

    private a_2(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null)
            instance = new a_2(context.getApplicationContext());
        return instance;
    }

    /** Logs an event with one string parameter. */
    public void a(String name, String param) {
        Log.i("Analytics", packageName + " event " + name + ": " + param);
    }

    /** Logs an event with its parameters. */
    public void a(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet())
            text.append(' ').append(key).append('=').append(params.get(key));
        Log.i("Analytics", packageName + " event " + name + ":" + text);
    }
}
