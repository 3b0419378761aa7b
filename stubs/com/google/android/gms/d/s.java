// Stand-in for Play services ads' overlay (obfuscated name in this build).
package com.google.android.gms.d;

public interface s {
	/** Closes the overlay. */
	void a();

	/** Hides or shows the overlay's own close button. */
	void a(boolean customClose);
}
