// Stand-in for Google Analytics' StandardExceptionParser.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/** Stand-in for Google Analytics' StandardExceptionParser. */
public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t + " (@" + threadName + ")";
    }
}
