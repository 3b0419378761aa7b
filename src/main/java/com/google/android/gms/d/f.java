/*
 * Handler that ignores both the host and the parameters.
 */
package com.google.android.gms.d;

import java.util.Map;

final class f implements n {
	public final void a(bs host, Map params) {
	}
}
