// Stand-in for Play services' ConnectionResult (obfuscated name in this build).
package com.google.android.gms.a;

import android.app.Activity;
import android.content.IntentSender;

public final class a_2 {
	private final int errorCode;

	public a_2(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * No failure here has a resolution: there are no Play services to resolve it with.
	 */
	public boolean a() {
		return false;
	}

	public int b() {
		return errorCode;
	}

	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
