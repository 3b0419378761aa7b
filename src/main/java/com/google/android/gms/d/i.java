/*
 * Closes the overlay returned by host.c(), and logs instead when there is none.
 */
package com.google.android.gms.d;

import java.util.Map;

final class i implements n {
	public final void a(bs host, Map params) {
		s overlay = host.c();
		if (overlay == null)
			com.google.android.gms.tagmanager.a.i("A GMSG tried to close something that wasn't an overlay.");
		else
			overlay.a();
	}
}
