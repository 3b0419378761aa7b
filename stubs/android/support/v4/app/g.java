// Stand-in for Play services' SafeParcel "overread" parse exception (obfuscated name in this build).
package android.support.v4.app;

import android.os.Parcel;

public class g extends RuntimeException {
	public g(String message, Parcel parcel) {
		super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
	}
}
