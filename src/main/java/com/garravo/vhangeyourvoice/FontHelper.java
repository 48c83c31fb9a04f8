/*
 * Caches typefaces by asset name, so each font file is read from the assets once and the same
 * Typeface is returned afterwards.
 */
package com.garravo.vhangeyourvoice;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces read from the assets, each loaded once.
 */
public class FontHelper {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same uncached name cannot both load it.
     */
    public static synchronized Typeface getTypeface(String assetName, Context context) {
        Typeface typeface = typefaces.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            typefaces.put(assetName, typeface);
        }
        return typeface;
    }
}
