// Stand-in for Play services' IObjectWrapper.Stub (obfuscated name in this build): only wrappers made in
// this process can be read back.
package com.google.android.gms.b;

import android.os.IBinder;

public final class b {
	static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

	public static a a(IBinder binder) {
		return binder == null ? null : (a) binder.queryLocalInterface(DESCRIPTOR);
	}
}
