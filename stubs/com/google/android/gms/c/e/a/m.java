// Stand-in for Play Games' RoomStatusUpdateListener (obfuscated name in this build).
package com.google.android.gms.c.e.a;

import java.util.List;

public interface m {
	void a();

	void b();

	void c();

	void d();

	void e();

	void f();

	void a(e room);

	void b(e room);

	void a(e room, List participantIds);

	void b(e room, List participantIds);
}
