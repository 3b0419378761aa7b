/*
 * Abstract fi subclass holding a list m, whose size is 0 and whose writer emits nothing.
 */
package com.google.android.gms.d;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class fg extends fi {
	protected List m;

	protected int a() {
		return 0;
	}

	public void a(fe writer) throws ff, UnsupportedEncodingException {
	}
}
