// Stand-in for AdWords conversion tracking's AdWordsAutomatedUsageReporter.
package com.google.ads.conversiontracking;

import android.content.Context;

/** Stand-in for AdWords conversion tracking's AdWordsAutomatedUsageReporter; it reports nothing. */
public class AdWordsAutomatedUsageReporter {

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
