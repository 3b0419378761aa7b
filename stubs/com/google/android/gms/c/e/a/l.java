// Stand-in for Play Games' RoomUpdateListener (obfuscated name in this build).
package com.google.android.gms.c.e.a;

public interface l {
	void g();

	void h();

	void i();

	void c(e room);
}
