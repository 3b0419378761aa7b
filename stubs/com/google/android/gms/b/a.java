// Stand-in for Play services' IObjectWrapper (obfuscated name in this build).
package com.google.android.gms.b;

import android.os.IInterface;

public interface a extends IInterface {
}
