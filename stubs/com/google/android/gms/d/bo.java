// Stand-in for Play services ads' click ping (obfuscated name in this build): ads are not served here,
// so nothing is sent.
package com.google.android.gms.d;

import android.content.Context;

public final class bo {
	public bo(Context context, String userAgent, String url) {
	}

	public void a() {
	}
}
