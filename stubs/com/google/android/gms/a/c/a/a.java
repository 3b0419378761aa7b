// Stand-in for Play services' SafeParcelable marker (obfuscated name in this build).
package com.google.android.gms.a.c.a;

import android.os.Parcelable;

public interface a extends Parcelable {
}
