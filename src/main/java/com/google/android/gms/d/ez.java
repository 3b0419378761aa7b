/*
 * Writes an ep to a Parcel and reads it back, one numbered field at a time. The writer emits only
 * the field numbers that config.e() reports as present. The reader records each number it decodes
 * in a set and hands that set to the ep constructor, so the same presence information survives the
 * round trip. Field 1 is an int and fields 2 to 7 are strings.
 */
package com.google.android.gms.d;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public final class ez implements Parcelable.Creator {
	
	public ez() {
		
	}

	/**
	 * The position value returned by b(dest) at the start is handed back to s(dest, i) after the
	 * last field. Fields missing from the set are not written at all, not even as a default.
	 */
	static void a(ep config, Parcel dest) {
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
			com.google.android.gms.tagmanager.a.a(dest, 7, config.l(), true);
		com.google.android.gms.tagmanager.a.s(dest, i);
	}

	/**
	 * Here i is the end position returned by a(parcel), and the loop decodes fields until the read
	 * position reaches it. Variables for absent fields keep 0 or null.
	 */
	public final Object createFromParcel(Parcel parcel) {
		int i = com.google.android.gms.tagmanager.a.a(parcel);
		HashSet fields = new HashSet();
		int j = 0;
		String url4 = null;
		String url3 = null;
		String base_url = null;
		String host_name = null;
		String url1 = null;
		String url2 = null;
		while (parcel.dataPosition() < i) {
			int k = parcel.readInt();
			// Only the low 16 bits of the header select the field, so a header of 0x00080003
			// selects field 3. Any number other than 1 to 7 is passed to b(parcel, k) instead of
			// being stored.
			switch (0xFFFF & k) {
			case 1:
				j = com.google.android.gms.tagmanager.a.d(parcel, k);
				fields.add(Integer.valueOf(1));
				break;
			case 2:
				url1 = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(2));
				break;
			case 3:
				host_name = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(3));
				break;
			case 4:
				base_url = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(4));
				break;
			case 5:
				url3 = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(5));
				break;
			case 6:
				url4 = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(6));
				break;
			case 7:
				url2 = com.google.android.gms.tagmanager.a.k(parcel, k);
				fields.add(Integer.valueOf(7));
				break;
			default:
				com.google.android.gms.tagmanager.a.b(parcel, k);
			}
		}
		// Ending past the end position i is an error, so a field whose length runs past the limit
		// is reported here rather than accepted.
		if (parcel.dataPosition() != i) {
			throw new android.support.v4.app.g(
					"Overread allowed size end=" + i, parcel);
		}
		// The string arguments follow field numbers 2 to 7 in order, matching the g() to l()
		// getters used by the writer.
		return new ep(fields, j, url1, host_name, base_url,
				url3, url4, url2);
	}

	public final Object[] newArray(int size) {
		return new ep[size];
	}
}
