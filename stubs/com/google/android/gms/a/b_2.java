// Stand-in for Play services' OnConnectionFailedListener (obfuscated name in this build).
package com.google.android.gms.a;

public interface b_2 {
	void a(a_2 result);
}
