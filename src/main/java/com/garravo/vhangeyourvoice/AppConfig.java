/*
 * Global mutable switches read across the app, plus the array of effects shown in the list, built
 * once when the class is first loaded.
 */
package com.garravo.vhangeyourvoice;

import android.os.Build;

public class AppConfig {
	public static boolean adsEnabled = true;
    /**
     * Copies adsEnabled at class load; a later change to adsEnabled does not reach it, and
     * adsShown copies adsDefault the same way.
     */
    public static boolean adsDefault = adsEnabled;

    public static boolean logDefault = true;
    public static boolean debug = false;
    public static boolean legacyMode  = debug || logDefault ? false : false;
    public static boolean legacyDefault = legacyMode;
    public static boolean supportsIcs = Build.VERSION.SDK_INT >= 14;
    public static int maxRecordSeconds = 5;
    public static boolean adsShown = adsDefault;
    public static boolean premium = false;
    public static boolean kidsMode = false;
    public static Effect[] effects;

    static{
        // Sees kidsMode's initial value, because static fields initialise in text order before
        // this block runs; setting kidsMode later does not rebuild the array.
        if(kidsMode) {
            // The kids set has four entries, each with an ARGB tint; the default set has five,
            // built without a tint.
            effects = new Effect[]{
                    new Effect(R.string.effect_intergalactic, R.drawable.icon_intergalactic, 0xFF2196F3),
                    new Effect(R.string.effect_dragon, R.drawable.icon_dragon, 0xFF4CAF50),
                    new Effect(R.string.effect_fly, R.drawable.icon_fly, 0xFFFDD835),
                    new Effect(R.string.effect_ghost, R.drawable.icon_ghost, 0xFFFF5722)
            };
        }else{
            effects = new Effect[]{
                    new Effect(R.string.effect_intergalactic, R.drawable.icon_intergalactic),
                    new Effect(R.string.effect_dragon, R.drawable.icon_dragon),
                    new Effect(R.string.effect_fly, R.drawable.icon_fly),
                    new Effect(R.string.effect_ghost, R.drawable.icon_ghost),
                    new Effect(R.string.effect_jigsaw, R.drawable.icon_jigsaw)
            };
        }
    }
}
