// Stand-in for Fabric's io.fabric.sdk.android.Fabric.
package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric: {@code with(Context, kits...)} starts nothing. */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
