// Stand-in for Play services ads' refresh target (obfuscated name in this build).
package com.google.android.gms.d;

public interface y {
	/** Refreshes the ad. */
	void e();
}
