// Stand-in for Play services' Freezable (obfuscated name in this build).
package com.google.android.gms.a.b;

public interface e {
	Object a();
}
