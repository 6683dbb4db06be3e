// Stand-in for the Facebook SDK's FacebookSdk.
package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's FacebookSdk: initialising loads the saved access token. */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AccessToken.load(applicationContext);
    }

    /**
     * Null before init, where the SDK throws.
     */
    static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
