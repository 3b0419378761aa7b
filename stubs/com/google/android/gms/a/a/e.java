// Stand-in for Play services' API client (obfuscated name in this build): it never connects.
package com.google.android.gms.a.a;

import com.google.android.gms.a.a_2;
import com.google.android.gms.a.b_2;

public final class e {
	private final b_2 failedListener;

	e(b_2 failedListener) {
		this.failedListener = failedListener;
	}

	/**
	 * Connecting fails at once with SERVICE_MISSING (1).
	 */
	public void a() {
		failedListener.a(new a_2(1));
	}

	public void b() {
	}

	public boolean c() {
		return false;
	}
}
