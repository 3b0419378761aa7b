/*
 * Checked exception, with or without a message; h catches it around URL rewriting.
 */
package com.google.android.gms.d;

public final class fa extends Exception {

	public fa() {

	}

	public fa(String detailMessage) {
		super(detailMessage);
	}
}
