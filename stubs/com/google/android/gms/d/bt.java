// Stand-in for Play services ads' ad settings (obfuscated name in this build).
package com.google.android.gms.d;

public final class bt {
	/** The user agent of click pings. */
	public String c;
}
