// Stand-in for an unidentified third-party loader widget (obfuscated name com.d.a.a_2).
package com.d.a;

/** Stand-in for an unidentified third-party loader widget (obfuscated name {@code a_2}); the code only declares a field of this type. */
public class a_2 {
}
