package com.b.a.a;

/**
 * Stand-in for the tracking SDK's tracker type: it receives the SDK's messages.
 */
public interface Tracker {
    void a(String message);
}
