package org.fmod;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the FMOD audio engine's Java entry point. The engine itself is not rebuilt: init
 * and close only keep and log the engine's state.
 */
public class FMOD {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
        Log.i("FMOD", "init");
    }

    public static void close() {
        context = null;
        Log.i("FMOD", "close");
    }
}
