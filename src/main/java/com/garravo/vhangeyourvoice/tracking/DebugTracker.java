package com.garravo.vhangeyourvoice.tracking;

import android.util.Log;

import com.b.a.a.Tracker;

/**
 * Tracker that writes the tracking SDK's messages to the log.
 */
public class DebugTracker implements Tracker {
    @Override
    public void a(String message) {
        Log.d("VOICE_CHANGER", "Tracker -> " + message);
    }
}
