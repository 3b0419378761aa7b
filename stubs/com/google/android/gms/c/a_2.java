// Stand-in for Play Games' Game (obfuscated name in this build).
package com.google.android.gms.c;

import android.os.Parcelable;

public interface a_2 extends Parcelable {
}
