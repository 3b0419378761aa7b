/*
 * Base class for messages serialised through fe. a() computes the body size and a(fe) writes the
 * body. Field n caches the size, with -1 meaning not yet computed. b() fills the cache lazily and
 * c() always recomputes it.
 */
package com.google.android.gms.d;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class fi {
	protected volatile int n = -1;

	/**
	 * The message writes into exactly length bytes starting at offset. writer.a() throws
	 * IllegalStateException if the body wrote fewer bytes than that.
	 */
	public static final void a(fi message,
			byte[] buffer, int offset, int length) {
		fe writer;
		try {
			// the buffer is written starting at the given offset
			writer = fe.a(buffer,
					offset, length);
			message.a(writer);
			writer.a();
			return;
		} catch (IOException e) {
			throw new RuntimeException(
					"Serializing to a byte array threw an IOException (should never happen).",
					e);
		}

	}

	protected int a() {
		return 0;
	}

	public void a(fe writer)
			throws ff, UnsupportedEncodingException {
	}

	/**
	 * The cache is never cleared here, so a message changed after sizing keeps its old size until
	 * c() runs.
	 */
	public final int b() {
		if (this.n < 0)
			c();
		return this.n;
	}

	public final int c() {
		int i = a();
		this.n = i;
		return i;
	}

	public String toString() {
		return com.google.android.gms.tagmanager.a.a(this);
	}
}
