// Stand-in for Play services' availability utility (obfuscated name in this build): Play services are
// missing on this machine.
package com.google.android.gms.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class c_2 {
	/**
	 * 1 is SERVICE_MISSING.
	 */
	public static int a(Context context) {
		return 1;
	}

	/**
	 * There is no Play services dialog to show; callers fall back to their own.
	 */
	public static Dialog a(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener listener) {
		return null;
	}
}
