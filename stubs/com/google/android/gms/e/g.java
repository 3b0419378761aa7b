// Stand-in for Google+'s PlusOptions builder (obfuscated name in this build).
package com.google.android.gms.e;

public final class g {
	public f a() {
		return new f();
	}
}
