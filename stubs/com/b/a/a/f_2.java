package com.b.a.a;

import android.content.Context;

/**
 * Stand-in for the tracking SDK's entry point. a(tracker) attaches a tracker, which is told at once
 * which app the SDK tracks.
 */
public class f_2 {
    private final Context context;
    private Tracker tracker;

    public f_2(Context context) {
        this.context = context;
    }

    public void a(Tracker tracker) {
        this.tracker = tracker;
        tracker.a("tracking " + context.getPackageName());
    }
}
