// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit.
package com.crashlytics.android;

/** Stand-in for Crashlytics' kit, handed to Fabric; it reports nothing. */
public class Crashlytics {
}
