/*
 * Hash and equality helpers for arrays in which null and empty arrays count as equal. The Object[]
 * versions also skip null elements, so [x, null] and [x] hash alike and compare equal. The int[]
 * versions return hash 0 for both null and empty.
 */
package com.google.android.gms.d;

import java.util.Arrays;

public final class fh {
	public static final Object a = new Object();

	public static int a(int[] values) {
		if ((values == null) || (values.length == 0))
			return 0;
		else
			return Arrays.hashCode(values);
	}

	/**
	 * Null elements are skipped instead of being hashed as 0, which keeps the result consistent
	 * with the null-skipping equality below.
	 */
	public static int a(Object[] values) {

		int hash = 0;
		int length = values == null ? 0 : values.length;
		for (int j = 0; j < length; j++) {
			Object element = values[j];
			if (element != null) {
				hash = 31 * hash + element.hashCode();
			}
		}
		return hash;
	}

	public static boolean a(int[] first,
			int[] second) {
		if ((first == null) || (first.length == 0))
			return (second == null) || (second.length == 0);
		else
			return Arrays.equals(first, second);
	}

	// compares the arrays while skipping null elements
	public static boolean a(Object[] first,
			Object[] second) {

		int j;
		if (first == null)
			j = 0;
		else
			j = first.length;

		int k;
		if (second == null)
			k = 0;
		else
			k = second.length;

		int l = 0;
		int m = 0;
		// Both indices move past nulls, and then the next non-null pair is compared. For example,
		// [a, null] against [null, a] matches a with a, and then both run out, giving true. If
		// only one side runs out, the result is false.
		for (;;) {
			if ((l < j) && (first[l] == null)) {
				l++;
				continue;
			}
			while ((m < k) && (second[m] == null))
				m++;

			int n;
			if (l >= j)
				n = 1;
			else
				n = 0;

			int i1;
			if (m >= k)
				i1 = 1;
			else
				i1 = 0;

			if ((n != 0) && (i1 != 0))
				return true;

			if ((n != i1)
					|| (!first[l]
							.equals(second[m])))
				return false;
			l++;
			m++;
		}

	}
}
