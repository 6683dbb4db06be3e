// Stand-in for Google Analytics' Tracker.
package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' Tracker; it records nothing. */
public class Tracker {

    /** Nothing is sent. */
    public void send(Map<String, String> hit) {
    }

    /** Nothing is kept. */
    public void setScreenName(String screenName) {
    }
}
