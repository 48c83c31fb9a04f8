package com.google.android.gms.ads;

import android.util.Log;

/**
 * Stand-in for the ads SDK's AdListener. The defaults only log what happened.
 */
public abstract class AdListener {
    public void onAdLoaded() {
        Log.d("Ads", "ad loaded");
    }

    public void onAdClosed() {
        Log.d("Ads", "ad closed");
    }

    public void onAdFailedToLoad(int error) {
        Log.d("Ads", "ad failed to load: " + error);
    }
}
