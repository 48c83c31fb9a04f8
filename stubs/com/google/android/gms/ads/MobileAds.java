package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's MobileAds: initialisation only records the app id.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
        Log.d("Ads", "initialized for " + context.getPackageName() + " with " + appId);
    }
}
