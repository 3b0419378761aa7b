// Stand-in for a Google+ person entity part (obfuscated name in this build): ids 1, 4, 5 and 6, with
// the set of field ids that were given; id 3 is one fixed kind.
package com.google.android.gms.d;

import java.util.Set;

public final class es {
	private final Set fields;
	private final int version;
	private final String id5;
	private final int id6;
	private final String id4;

	es(Set fields, int version, String id5, int id6, String id4) {
		this.fields = fields;
		this.version = version;
		this.id5 = id5;
		this.id6 = id6;
		this.id4 = id4;
	}

	static int h() {
		return 0;
	}

	Set e() {
		return fields;
	}

	int f() {
		return version;
	}

	String g() {
		return id5;
	}

	int i() {
		return id6;
	}

	String j() {
		return id4;
	}
}
