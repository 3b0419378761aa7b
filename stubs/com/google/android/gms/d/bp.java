// Stand-in for Play services ads' unit helper (obfuscated name in this build).
package com.google.android.gms.d;

import android.content.Context;
import android.util.TypedValue;

public final class bp {
	/**
	 * Density-independent pixels to pixels.
	 */
	public static int a(Context context, int dips) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
	}
}
