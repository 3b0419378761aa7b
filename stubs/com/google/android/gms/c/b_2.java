// Stand-in for Play Games' GameEntity (obfuscated name in this build); it carries no game data.
package com.google.android.gms.c;

import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 implements a_2 {
	public static final Parcelable.Creator a = new Parcelable.Creator() {
		public Object createFromParcel(Parcel parcel) {
			return new b_2();
		}

		public Object[] newArray(int size) {
			return new b_2[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
	}
}
