/*
 * Packs a field number and a wire type into a tag, so field 2 with type 2 gives 2<<3|2 = 18.
 */
package com.google.android.gms.d;

public final class fj {
	public static final int[] a = new int[0];

	static int a(int fieldNumber, int wireType) {
		return fieldNumber << 3 | wireType;
	}
}
