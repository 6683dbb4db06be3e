// Stand-in for Google Analytics' Tracker (obfuscated name i).
package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' Tracker (obfuscated name {@code i}); it records nothing. */
public class i {

    /** send(Map): nothing is sent. */
    public void a(Map<String, String> hit) {
    }

    /** setScreenName(String): nothing is kept. */
    public void a(String screenName) {
    }
}
