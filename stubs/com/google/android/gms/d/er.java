// Stand-in for a Google+ person entity part (obfuscated name in this build): an int, a boolean and a
// string, with the set of field ids that were given.
package com.google.android.gms.d;

import java.util.Set;

public final class er {
	private final Set fields;
	private final int version;
	private final boolean flag;
	private final String text;

	er(Set fields, int version, boolean flag, String text) {
		this.fields = fields;
		this.version = version;
		this.flag = flag;
		this.text = text;
	}

	Set e() {
		return fields;
	}

	int f() {
		return version;
	}

	boolean g() {
		return flag;
	}

	String h() {
		return text;
	}
}
