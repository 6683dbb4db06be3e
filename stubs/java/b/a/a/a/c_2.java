// Stand-in for Fabric (obfuscated name b.a.a.a.c_2).
package b.a.a.a;

import android.content.Context;

/** Stand-in for Fabric (obfuscated name {@code c_2}): {@code a(Context, kits...)} = Fabric.with; it starts nothing. */
public class c_2 {

    public static c_2 a(Context context, Object... kits) {
        return new c_2();
    }
}
