// Stand-in for Play Games' Invitation (obfuscated name in this build).
package com.google.android.gms.c.e;

import android.os.Parcelable;

public interface a_2 extends Parcelable {
	/** The invitation id. */
	String e();
}
