// Stand-in for Play Games' Player (obfuscated name in this build).
package com.google.android.gms.c;

import android.os.Parcelable;

public interface o extends Parcelable {
	/** The player id. */
	String b();

	/** The display name. */
	String c();
}
