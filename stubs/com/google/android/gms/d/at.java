// Stand-in for a Play services ads in-app purchase type (obfuscated name in this build); a type only.
package com.google.android.gms.d;

public interface at {
}
