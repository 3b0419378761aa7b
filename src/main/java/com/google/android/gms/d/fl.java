/*
 * Writes and reads fk. Unlike the other creators, all three fields are written unconditionally and
 * no presence set is kept. Field 1 is the int b, field 2 the boolean c and field 3 the boolean d.
 */
package com.google.android.gms.d;

import android.os.Parcel;
import android.os.Parcelable;

public final class fl implements Parcelable.Creator {

	public fl() {

	}

	/**
	 * The writer is framed by b(dest) and s(dest, i). The fields are always written in the order
	 * 1, 2, 3.
	 */
	static void a(fk flags, Parcel dest) {
		int i = com.google.android.gms.tagmanager.a.b(dest);
		com.google.android.gms.tagmanager.a.a(dest, 1, flags.b);
		com.google.android.gms.tagmanager.a.a(dest, 2, flags.c);
		com.google.android.gms.tagmanager.a.a(dest, 3, flags.d);
		com.google.android.gms.tagmanager.a.s(dest, i);
	}

	public final Object createFromParcel(Parcel parcel) {

		// The loop is bounded by i from a(parcel). Fields missing from the parcel default to 0 and
		// false.
		int i = com.google.android.gms.tagmanager.a.a(parcel);

		boolean b1 = false;
		boolean b2 = false;
		int j = 0;

		while (parcel.dataPosition() < i) {

			int k = parcel.readInt();
			// The low 16 bits pick the field. Unknown numbers are skipped through b(parcel, k).
			int m = (0xFFFF & k);

			switch (m) {
			case 1:
				j = com.google.android.gms.tagmanager.a.d(parcel, k);
				break;
			case 2:
				b1 = com.google.android.gms.tagmanager.a.c(parcel, k);
				break;
			case 3:
				b2 = com.google.android.gms.tagmanager.a.c(parcel, k);
				break;
			default:
				com.google.android.gms.tagmanager.a.b(parcel, k);
			}
		}

		// Reading beyond i throws; otherwise the three values go to the fk constructor in field
		// order.
		if (parcel.dataPosition() != i) {
			throw new android.support.v4.app.g("Overread allowed size end=" + i, parcel);
		}
		return new fk(j, b1, b2);
	}

	public final Object[] newArray(int size) {
		return new fk[size];
	}
}
