/*
 * Thin wrappers that forward data to the application's Firebase Analytics instance, doing nothing
 * in debug builds or while that instance is still null, as it is until the application's onCreate
 * has run.
 */
package com.garravo.vhangeyourvoice;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /**
     * Despite its name, this records a user property called name with the value param, not an
     * event.
     */
    public static void logEvent(String name, String param) {
        if(!AppConfig.debug) {
            FirebaseAnalytics firebaseAnalytics = VoiceChangerApplication.getInstance().getAnalytics();

            if (firebaseAnalytics != null)
                firebaseAnalytics.setUserProperty(name, param);
        }
    }

    public static void logEventBundle(String name, Bundle value){
        if(!AppConfig.debug) {
            FirebaseAnalytics firebaseAnalytics = VoiceChangerApplication.getInstance().getAnalytics();

            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent(name, value);
        }
    }

    /**
     * Packs the two values under Firebase's content_type and item_id keys and sends them as a
     * "share" event.
     */
    public static void logShare(String contentType, String itemId){
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        logEventBundle("share", bundle);
    }
}
