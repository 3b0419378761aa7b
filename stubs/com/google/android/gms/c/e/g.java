// Stand-in for Play Games' Participant (obfuscated name in this build).
package com.google.android.gms.c.e;

import com.google.android.gms.c.o;

public interface g {
	/** The status. */
	int b();

	/** The display name. */
	String f();

	/** The participant id. */
	String k();

	/** The player, if known. */
	o l();
}
