/*
 * Passes true to overlay.a only when "custom_close" is exactly "1"; an absent key or any other
 * value passes false. With no overlay, it only logs.
 */
package com.google.android.gms.d;

import java.util.Map;

final class j implements n {
	public final void a(bs host, Map params) {
		s overlay = host.c();
		if (overlay == null)
			com.google.android.gms.tagmanager.a.i("A GMSG tried to use a custom close button on something that wasn't an overlay.");
		else {
			boolean equals = "1".equals(params.get("custom_close"));

			overlay.a(equals);
		}
	}
}
