// Stand-in for Play services' BitmapTeleporter (obfuscated name in this build); it carries no image.
package com.google.android.gms.a.b;

import android.os.Parcel;
import android.os.Parcelable;

public final class f implements Parcelable {
	public static final Parcelable.Creator a = new Parcelable.Creator() {
		public Object createFromParcel(Parcel parcel) {
			return new f();
		}

		public Object[] newArray(int size) {
			return new f[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
	}
}
