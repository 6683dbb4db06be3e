// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name e).
package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics' GoogleAnalytics (obfuscated name {@code e}); it records nothing. */
public class e {

    private static e instance;

    /** getInstance(Context). */
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** newTracker(String trackingId). */
    public i a(String trackingId) {
        return new i();
    }
}
