/*
 * Serialises an eq to a Parcel and rebuilds it, with field numbers 1 to 10. Only the numbers in
 * config.e() are written. On reading, each decoded number is added to a set that is passed to the
 * eq constructor. Fields 1 and 10 are ints, field 7 is a boolean, and the rest are strings.
 */
package com.google.android.gms.d;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class fb implements Parcelable.Creator {

	public fb() {

	}

	/**
	 * The writer is framed by b(dest) and s(dest, i), and the fields are written in ascending
	 * number order. Fields 7 and 10 use the overload without the trailing true flag, because they
	 * carry a boolean and an int rather than a string.
	 */
	static void a(eq config, Parcel dest) {
		int i = com.google.android.gms.tagmanager.a.b(dest);
		Set fields = config.e();
		if (fields.contains(Integer.valueOf(1)))
			com.google.android.gms.tagmanager.a.a(dest, 1, config.f());
		if (fields.contains(Integer.valueOf(2)))
			com.google.android.gms.tagmanager.a.a(dest, 2, config.g(), true);
		if (fields.contains(Integer.valueOf(3)))
			com.google.android.gms.tagmanager.a.a(dest, 3, config.h(), true);
		if (fields.contains(Integer.valueOf(4)))
			com.google.android.gms.tagmanager.a.a(dest, 4, config.i(), true);
		if (fields.contains(Integer.valueOf(5)))
			com.google.android.gms.tagmanager.a.a(dest, 5, config.j(), true);
		if (fields.contains(Integer.valueOf(6)))
			com.google.android.gms.tagmanager.a.a(dest, 6, config.k(), true);
		if (fields.contains(Integer.valueOf(7)))
			com.google.android.gms.tagmanager.a.a(dest, 7, config.l());
		if (fields.contains(Integer.valueOf(8)))
			com.google.android.gms.tagmanager.a.a(dest, 8, config.m(), true);
		if (fields.contains(Integer.valueOf(9)))
			com.google.android.gms.tagmanager.a.a(dest, 9, config.n(), true);
		if (fields.contains(Integer.valueOf(10)))
			com.google.android.gms.tagmanager.a.a(dest, 10, config.o());
		com.google.android.gms.tagmanager.a.s(dest, i);
	}

	public final Object createFromParcel(Parcel parcel) {
		// The value i from a(parcel) bounds the loop that follows. Fields that never appear keep
		// their defaults of 0, false or null, and their numbers stay out of fields.
		int i = com.google.android.gms.tagmanager.a.a(parcel);

		HashSet fields = new HashSet();

		String url1 = null;
		String host_name = null;
		String base_url = null;
		boolean flag = false;
		int j = 0;
		String pass = null;
		String url3 = null;
		String filename = null;
		String url4 = null;
		int k = 0;

		while (parcel.dataPosition() < i) {

			int m = parcel.readInt();
			// The low 16 bits of the header give the field number. The full header m is still
			// passed to every read helper.
			int n = (0xFFFF & m);

			switch (n) {
			case 1:
				j = com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(1));
				break;
			case 2:
				url1 = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(2));
				break;
			case 3:
				host_name = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(3));
				break;
			case 4:
				base_url = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(4));
				break;
			case 5:
				pass = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(5));
				break;
			case 6:
				url3 = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(6));
				break;
			case 7:
				flag = com.google.android.gms.tagmanager.a.c(parcel, m);
				fields.add(Integer.valueOf(7));
				break;
			case 8:
				filename = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(8));
				break;
			case 9:
				url4 = com.google.android.gms.tagmanager.a.k(parcel, m);
				fields.add(Integer.valueOf(9));
				break;
			case 10:
				k = com.google.android.gms.tagmanager.a.d(parcel, m);
				fields.add(Integer.valueOf(10));
				break;
			default:
				// An unknown field number is handed to b(parcel, m) and is not recorded in fields.
				com.google.android.gms.tagmanager.a.b(parcel, m);
			}
		}

		// Reading past the end position throws, so a malformed length cannot silently shift the
		// remaining data.
		if (parcel.dataPosition() != i) {
			throw new android.support.v4.app.g("Overread allowed size end=" + i, parcel);
		} else {
			// The constructor arguments after fields run in field order 1 to 10: int, five
			// strings, boolean, two strings, int.
			return new eq(fields, j, url1, host_name, base_url,
					pass, url3, flag, filename, url4, k);
		}
	}

	public final Object[] newArray(int size) {
		return new eq[size];
	}
}
