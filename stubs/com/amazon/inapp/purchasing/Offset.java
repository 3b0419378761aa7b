// Stand-in for Amazon's purchase-updates paging offset.
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset();
}
