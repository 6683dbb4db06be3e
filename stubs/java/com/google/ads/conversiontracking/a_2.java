// Stand-in for AdWords conversion tracking's automated usage reporter (obfuscated name a_2).
package com.google.ads.conversiontracking;

import android.content.Context;

/** Stand-in for AdWords conversion tracking's automated usage reporter (obfuscated name {@code a_2}); it reports nothing. */
public class a_2 {

    /** enableAutomatedUsageReporting(Context, conversionId). */
    public static void a(Context context, String conversionId) {
    }
}
