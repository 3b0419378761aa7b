// Stand-in for the Samsung IAP connector's Stub: there is no Samsung IAP service on this machine.
package com.a.a.a;

import android.os.IBinder;

public final class b {
	/**
	 * No Samsung store runs here, so no binder carries a connector and the store stays unconnected.
	 */
	public static a a(IBinder binder) {
		return null;
	}
}
