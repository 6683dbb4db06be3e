// Stand-in for Crashlytics' kit class (obfuscated name com.b.a.a_2).
package com.b.a;

/** Stand-in for Crashlytics' kit (obfuscated name {@code a_2}), handed to Fabric; it reports nothing. */
public class a_2 {
}
