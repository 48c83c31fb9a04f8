package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter: the app only uses its class as the key of the
 * network extras in an AdRequest.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
