// Stand-in for Google Analytics' StandardExceptionParser (obfuscated name h).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/** Stand-in for Google Analytics' StandardExceptionParser (obfuscated name {@code h}). */
public class h {

    public h(Context context, Collection<String> additionalPackages) {
    }

    /** getDescription(threadName, throwable). */
    public String a(String threadName, Throwable t) {
        return t + " (@" + threadName + ")";
    }
}
