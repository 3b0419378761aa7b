/*
 * Immutable holder of an int and two booleans. It is written to a Parcel by fl, and a exposes an
 * fl as its creator.
 */
package com.google.android.gms.d;

import android.os.Parcel;

public final class fk implements com.google.android.gms.a.c.a.a {
	public static final fl a = new fl();
	public final int b;
	public final boolean c;
	public final boolean d;

	fk(int version, boolean enabled, boolean verbose) {
		this.b = version;
		this.c = enabled;
		this.d = verbose;
	}

	/**
	 * Always returns 0.
	 */
	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		fl.a(this, parcel);
	}
}
