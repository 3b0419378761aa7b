/*
 * Serialises an es to a Parcel and back, using field numbers 1 and 3 to 6. Field 2 is never
 * written, and the reader skips it. Field 3 is written from the static es.h() rather than from the
 * instance. The reader records field 3 as present but drops its value. The constructor takes the
 * remaining values in an order different from their field numbers.
 */
package com.google.android.gms.d;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class fd implements Parcelable.Creator {

	public fd() {
	
	}

	/**
	 * Fields 4 and 5 are strings taken from j() and g(); fields 1, 3 and 6 use the overload for
	 * plain values.
	 */
	static void a(es config, Parcel dest) {
		int i = com.google.android.gms.tagmanager.a.b(dest);
		Set fields = config.e();
		if (fields.contains(Integer.valueOf(1)))
			com.google.android.gms.tagmanager.a.a(dest, 1, config.f());
		if (fields.contains(Integer.valueOf(3)))
			com.google.android.gms.tagmanager.a.a(dest, 3, es.h());
		if (fields.contains(Integer.valueOf(4)))
			com.google.android.gms.tagmanager.a.a(dest, 4, config.j(), true);
		if (fields.contains(Integer.valueOf(5)))
			com.google.android.gms.tagmanager.a.a(dest, 5, config.g(), true);
		if (fields.contains(Integer.valueOf(6)))
			com.google.android.gms.tagmanager.a.a(dest, 6, config.i());
		com.google.android.gms.tagmanager.a.s(dest, i);
	}

	/**
	 * The read loop is bounded by the end position i from a(parcel). Absent fields leave 0 or
	 * null.
	 */
	public final Object createFromParcel(Parcel parcel) {

		int i = com.google.android.gms.tagmanager.a.a(parcel);

		HashSet fields = new HashSet();

		String pass = null;
		String url4 = null;
		int j = 0;
		int k = 0;

		while (parcel.dataPosition() < i) {

			int m = parcel.readInt();
			int n = (0xFFFF & m);

			switch (n) {
			case 1:
				k = com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(1));
				break;
			case 3:
				// the value is read but not kept
				com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(3));
				break;
			case 4:
				url4 = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(4));
				break;
			case 5:
				pass = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(5));
				break;
			case 6:
				j = com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(6));
				break;
			// Field 2 shares the default branch, so it is skipped like any unknown field and never
			// added to fields.
			case 2:
			default:
				com.google.android.gms.tagmanager.a.b(parcel, m);
			}
		}

		// Stopping beyond i throws; stopping exactly on i is the only accepted outcome.
		if (parcel.dataPosition() != i) {
			throw new android.support.v4.app.g("Overread allowed size end=" + i, parcel);
		} else {
			// The arguments are field 1 (k), field 5 (pass), field 6 (j) and field 4 (url4), in
			// that order.
			return new es(fields, k, pass, j, url4);
		}
	}

	public final Object[] newArray(int size) {
		return new es[size];
	}
}
