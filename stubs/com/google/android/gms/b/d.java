// Stand-in for Play services' ObjectWrapper (obfuscated name in this build): wraps an object in a
// local binder.
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;

public final class d extends Binder implements a {
	private final Object wrapped;

	private d(Object wrapped) {
		this.wrapped = wrapped;
		attachInterface(this, b.DESCRIPTOR);
	}

	public IBinder asBinder() {
		return this;
	}

	public static a a(Object object) {
		return new d(object);
	}

	/**
	 * Null for a wrapper that was not made here.
	 */
	public static Object a(a wrapper) {
		return wrapper instanceof d ? ((d) wrapper).wrapped : null;
	}
}
