// Stand-in for a Google+ person entity part (obfuscated name in this build): ids 1 to 10, with the set
// of field ids that were given.
package com.google.android.gms.d;

import java.util.Set;

public final class eq {
	private final Set fields;
	private final int version;
	private final String[] texts;
	private final boolean flag;
	private final int kind;

	eq(Set fields, int version, String id2, String id3, String id4, String id5, String id6, boolean id7,
			String id8, String id9, int id10) {
		this.fields = fields;
		this.version = version;
		this.texts = new String[] {id2, id3, id4, id5, id6, id8, id9};
		this.flag = id7;
		this.kind = id10;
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

	boolean l() {
		return flag;
	}

	String m() {
		return texts[5];
	}

	String n() {
		return texts[6];
	}

	int o() {
		return kind;
	}
}
