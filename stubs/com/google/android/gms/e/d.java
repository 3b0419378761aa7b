// Stand-in for Google+'s Plus entry point (obfuscated name in this build). Its account service is
// called only while the client is connected, which the stand-in client never is, so it is absent.
package com.google.android.gms.e;

public final class d {
	/** The Plus API. */
	public static final Object b = new Object();
	/** The Plus login scope. */
	public static final Object c = new Object();

	public static final Account e = null;

	public interface Account {
		void a(com.google.android.gms.a.a.e client);
	}
}
