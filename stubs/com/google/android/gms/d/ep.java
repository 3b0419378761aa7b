// Stand-in for a Google+ person entity part (obfuscated name in this build): an int and six strings,
// with the set of field ids that were given.
package com.google.android.gms.d;

import java.util.Set;

public final class ep {
	private final Set fields;
	private final int version;
	private final String[] texts;

	ep(Set fields, int version, String id2, String id3, String id4, String id5, String id6, String id7) {
		this.fields = fields;
		this.version = version;
		this.texts = new String[] {id2, id3, id4, id5, id6, id7};
	}

	Set e() {
		return fields;
	}

	int f() {
		return version;
	}

	String g() {
		return texts[0];
	}

	String h() {
		return texts[1];
	}

	String i() {
		return texts[2];
	}

	String j() {
		return texts[3];
	}

	String k() {
		return texts[4];
	}

	String l() {
		return texts[5];
	}
}
