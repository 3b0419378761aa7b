// Stand-in for Play services' argument check (obfuscated name in this build).
package com.android.vending.expansion.zipfile;

public final class a {
	public static void a(boolean valid, Object message) {
		if (!valid) {
			throw new IllegalArgumentException(String.valueOf(message));
		}
	}
}
