/*
 * Serialises an er to a Parcel and back, using three fields: an int as 1, a boolean as 2 and a
 * string as 3. The writer emits only the numbers present in config.e(). The reader collects the
 * numbers it actually found into a set that goes to the er constructor together with the values.
 */
package com.google.android.gms.d;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class fc implements Parcelable.Creator {

	public fc() {

	}

	
	/**
	 * Only field 3, the string, uses the overload with the true flag. The ints and booleans are
	 * written without it.
	 */
	static void a(er config, Parcel out) {
		int i = com.google.android.gms.tagmanager.a.b(out);
		Set fields = config.e();
		if (fields.contains(Integer.valueOf(1)))
			com.google.android.gms.tagmanager.a.a(out, 1, config.f());
		if (fields.contains(Integer.valueOf(2)))
			com.google.android.gms.tagmanager.a.a(out, 2, config.g());
		if (fields.contains(Integer.valueOf(3)))
			com.google.android.gms.tagmanager.a.a(out, 3, config.h(), true);
		com.google.android.gms.tagmanager.a.s(out, i);
	}

	/**
	 * The value i from a(parcel) bounds the loop. A field that is absent leaves 0, false or null
	 * in the constructor call.
	 */
	public final Object createFromParcel(Parcel parcel) {
		int i = com.google.android.gms.tagmanager.a.a(parcel);

		HashSet fields = new HashSet();

		String url1 = null;
		boolean flag = false;
		int j = 0;

		while (parcel.dataPosition() < i) {

			int m = parcel.readInt();
			// The low 16 bits of the header pick the case. Other numbers are passed to b(parcel,
			// m).
			int n = (0xFFFF & m);

			switch (n) {
			case 1:
				j = com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(1));
				break;
			case 2:
				flag = com.google.android.gms.tagmanager.a.c(parcel, m);
				fields.add(Integer.valueOf(2));
				break;
			case 3:
				url1 = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(3));
				break;
			default:
				com.google.android.gms.tagmanager.a.b(parcel, m);
			}
		}

		// The read position must land exactly on i; overshooting it throws with that end position
		// in the message.
		if (parcel.dataPosition() != i) {
			throw new android.support.v4.app.g("Overread allowed size end=" + i, parcel);
		} else {
			return new er(fields, j, flag, url1);
		}
	}

	public final Object[] newArray(int size) {
		return new er[size];
	}
}
