package com.google.android.gms.ads;

import android.util.Log;

/**
 * Stand-in for the ads SDK's AdListener (obfuscated names: a() loaded, b() closed). The defaults
 * only log what happened.
 */
public abstract class AdListener {
    public void a() {
        Log.d("Ads", "ad loaded");
    }

    public void b() {
        Log.d("Ads", "ad closed");
    }

    public void onAdFailedToLoad(int error) {
        Log.d("Ads", "ad failed to load: " + error);
    }
}
