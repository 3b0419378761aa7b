// Stand-in for Play services' equality and toString helper (obfuscated name in this build).
package com.google.android.gms.d;

import java.util.ArrayList;
import java.util.List;

public final class c {
	public static boolean a(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	public static Fields a(Object object) {
		return new Fields(object);
	}

	/**
	 * Collects "name=value" pairs and prints them as SimpleName{name=value, ...}.
	 */
	public static final class Fields {
		private final Object object;
		private final List<String> fields = new ArrayList<String>();

		Fields(Object object) {
			this.object = object;
		}

		public Fields a(String name, Object value) {
			fields.add(name + "=" + value);
			return this;
		}

		public String toString() {
			return object.getClass().getSimpleName() + "{" + String.join(", ", fields) + "}";
		}
	}
}
