// Stand-in for Play services' API client builder (obfuscated name in this build).
package com.google.android.gms.a.a;

import android.content.Context;

import com.google.android.gms.a.b_2;

public final class f {
	private final b_2 failedListener;

	public f(Context context, g callbacks, b_2 failedListener) {
		this.failedListener = failedListener;
	}

	/**
	 * APIs and scopes are accepted and not used: the client never connects.
	 */
	public f a(Object api, Object options) {
		return this;
	}

	public f a(Object scope) {
		return this;
	}

	public e a() {
		return new e(failedListener);
	}
}
