/*
 * Reads and writes ints in the default SharedPreferences.
 */
package com.garravo.vhangeyourvoice.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integer values in the app's default SharedPreferences.
 */
public class IntPreferences {

    public static int get(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        // apply updates memory at once and disk in the background, so an immediate get sees the
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
