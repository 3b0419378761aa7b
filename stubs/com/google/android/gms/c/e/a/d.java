// Stand-in for a Play Games real-time result type (obfuscated name in this build); a type only.
package com.google.android.gms.c.e.a;

public interface d {
}
