// Stand-in for Play Games' PlayerEntity (obfuscated name in this build): a player id and name.
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the real player entity, only the id and name are kept and parcelled.
 */
public final class q implements o {
	public static final Parcelable.Creator a_4 = new Parcelable.Creator() {
		public Object createFromParcel(Parcel parcel) {
			return new q(parcel.readString(), parcel.readString());
		}

		public Object[] newArray(int size) {
			return new q[size];
		}
	};

	private final String id;
	private final String name;

	q(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String b() {
		return id;
	}

	public String c() {
		return name;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(name);
	}
}
