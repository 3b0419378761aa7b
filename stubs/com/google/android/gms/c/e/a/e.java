// Stand-in for Play Games' Room (obfuscated name in this build).
package com.google.android.gms.c.e.a;

import java.util.ArrayList;

public interface e {
	/** The room id. */
	String b();

	/** The participants. */
	ArrayList k();
}
