// Stand-in for Play Games' GamesOptions (obfuscated name in this build); it holds no option.
package com.google.android.gms.c;

public final class j {
	public static Builder a() {
		return new Builder();
	}

	public static final class Builder {
		public j a() {
			return new j();
		}
	}
}
