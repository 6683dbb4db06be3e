// Stand-in for AdWords conversion tracking's AdWordsConversionReporter.
package com.google.ads.conversiontracking;

import android.content.Context;

/** Stand-in for AdWords conversion tracking's AdWordsConversionReporter; it reports nothing. */
public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
    }
}
