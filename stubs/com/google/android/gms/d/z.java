// Stand-in for Play services ads' refresh controller (obfuscated name in this build).
package com.google.android.gms.d;

public abstract class z {
	/** Set once refreshing stops. */
	public boolean b;

	/** Called after each refresh. */
	public abstract void b();
}
