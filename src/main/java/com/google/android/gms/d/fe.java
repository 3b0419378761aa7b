/*
 * Writes protobuf-style varints, tags and length-delimited values into a fixed slice of a byte
 * array. The static methods compute encoded sizes. fi uses those sizes to size a message before it
 * is written through the instance methods. Field a is the buffer, b is the exclusive end of the
 * slice and c is the next write position. Every byte goes through e, which throws ff when c
 * reaches b. Afterwards a() checks that the slice was filled exactly.
 */
package com.google.android.gms.d;

import java.io.UnsupportedEncodingException;

public final class fe {
	private final byte[] a;
	private final int b;
	private int c;

	private fe(byte[] buf, int offset, int length) {
		a = buf;
		c = offset;
		b = (offset + length);
	}

	/**
	 * A negative int is sized at 10 bytes because the writer sign-extends it to a 64-bit varint.
	 * Non-negative values take 1 to 5 bytes.
	 */
	public static int a(int value) {
		int i;
		if (value >= 0)
			i = d(value);
		else
			i = 10;
		return i;
	}

	/**
	 * The size is a varint length prefix plus the UTF-8 byte count, so "é" takes 1 + 2 = 3.
	 */
	private static int a(String value) {

		int j = 0;
		try {
			byte[] bytes = value.getBytes("UTF-8");
			int i = d(bytes.length);
			j = i + bytes.length;
			return j;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 not supported.");
		}
	}

	public static fe a(byte[] buffer, int offset, int length) {
		return new fe(buffer, offset, length);
	}

	/**
	 * Wire type 0 gives the same size as any other wire type, because it only occupies the low 3
	 * bits of the first varint byte.
	 */
	public static int b(int fieldNumber) {
		return d(fj.a(fieldNumber, 0));
	}

	public static int b(int fieldNumber, int value) {

		// the tag is sized for the given field number
		int j = b(fieldNumber);
		int k = a(value);

		return j + k;
	}

	/**
	 * The value is zigzag-encoded first, to match the writer a(int, long). For example, -1 becomes
	 * 1 and takes 1 byte.
	 */
	public static int b(int fieldNumber, long value) {

		int j = b(fieldNumber);
		long k = c(value);
		int l = b(k);
		return j + l;
	}

	/**
	 * The size is the tag, a varint of the body length and the body itself. c() recomputes the
	 * body length and caches it, so the writer's later b() call reuses that value.
	 */
	public static int b(int fieldNumber,
			fi message) {
		int i = b(fieldNumber);
		int j = message.c();
		int k = d(j) + j;
		return i + k;
	}

	public static int b(int fieldNumber, String value) {
		int i = b(fieldNumber);
		int j = a(value);
		return i + j;
	}

	/**
	 * Each mask tests whether the value fits in 7·n bits. For example, 300 fails the 7-bit test
	 * but passes the 14-bit test, giving 2. Any negative value reaches 10.
	 */
	public static int b(long value) {
		if ((~0x7FL & value) == 0L)
			return 1;
		else if ((~0x3FFFL & value) == 0L)
			return 2;
		else if ((~0x1FFFFFL & value) == 0L)
			return 3;
		else if ((~0xFFFFFFFL & value) == 0L)
			return 4;
		else if ((~0x7FFFFFFFFL & value) == 0L)
			return 5;
		else if ((~0x3FFFFFFFFFFL & value) == 0L)
			return 6;
		else if ((~0x1FFFFFFFFFFFFL & value) == 0L)
			return 7;
		else if ((~0xFFFFFFFFFFFFFFL & value) == 0L)
			return 8;
		else if ((0x8000000000000000L & value) == 0L)
			return 9;
		else
			return 10;
	}

	/**
	 * Zigzag encoding maps 0, -1, 1 and -2 to 0, 1, 2 and 3, so small negatives stay short.
	 */
	private static long c(long value) {
		return value << 1 ^ value >> 63;
	}

	/**
	 * The value is treated as unsigned 32 bits, giving 1 to 5 bytes; a negative int returns 5.
	 */
	public static int d(int value) {
		if ((value & 0xFFFFFF80) == 0)
			return 1;
		else if ((value & 0xFFFFC000) == 0)
			return 2;
		else if ((0xFFE00000 & value) == 0)
			return 3;
		else if ((0xF0000000 & value) == 0)
			return 4;
		else
			return 5;
	}

	/**
	 * The bounds check comes before the store, so a full buffer raises ff instead of an
	 * ArrayIndexOutOfBoundsException. The position advances only on success.
	 */
	private void e(int value) throws ff {

		byte b = (byte) value;

		if (c == this.b) {
			throw new ff(c, this.b);
		} else {
			byte[] bytes = a;
			int i = c;
			c = (i + 1);
			bytes[i] = b;
		}
	}

	/**
	 * Throws if any of the slice is left unwritten, which catches a size computed too large.
	 */
	public final void a() {
		if (b - c != 0)
			throw new IllegalStateException(
					"Did not write as much data as expected.");
	}

	public final void a(int fieldNumber, int value)
			throws ff {
		c(fieldNumber, 0);
		if (value >= 0) {
			c(value);
			return;
		}

		// The widening keeps the sign, so a negative value is written as 10 bytes, consistent with
		// a(int).
		a((long) value);
	}

	public final void a(int fieldNumber, long value)
			throws ff {
		c(fieldNumber, 0);
		long l = c(value);
		a(l);
	}

	public final void a(int fieldNumber,
			fi message)
			throws ff, UnsupportedEncodingException {

		// The length prefix comes from the cached b(), which computes the size only if it is still
		// -1. The body bytes must match that length, or a() will fail later.
		c(fieldNumber, 2);
		int i = message.b();
		c(i);
		message.a(this);
	}

	public final void a(int fieldNumber, String value)
			throws ff, UnsupportedEncodingException {
		c(fieldNumber, 2);
		byte[] bytes = value.getBytes("UTF-8");
		int i = bytes.length;
		c(i);
		int j = bytes.length;
		int k = b;
		int l = c;
		// The free space is checked once before the bulk copy, so a string that is too long throws
		// ff before any of its bytes are written. The length prefix may already have been written
		// by then.
		if (k - l < j)
			throw new ff(c, b);
		System.arraycopy(bytes, 0, a, c, j);
		c = (j + c);
	}

	public final void a(int fieldNumber, boolean value)
			throws ff {

		int i = 0;
		c(fieldNumber, 0);
		if (value)
			i = 1;
		e(i);
	}

	public final void a(long value)
			throws ff {
		// The int mask sign-extends to 0xFFFFFFFFFFFFFF80L, so it covers every bit above the low
		// 7. The unsigned shift lets a negative value finish after 10 bytes.
		while ((0xFFFFFF80 & value) != 0L) {
			int i = 0x7F & (int) value | 0x80;
			e(i);
			value >>>= 7;
		}

		int j = (int) value;
		e(j);
	}

	public final void c(int value)
			throws ff {
		// Each pass emits the low 7 bits with the continuation bit set, until 7 or fewer bits
		// remain. The unsigned shift bounds this at 5 bytes.
		while (true) {
			if ((value & 0xFFFFFF80) == 0) {
				e(value);
				return;
			}

			int i = 0x80 | 0x7F & value;
			e(i);
			value >>>= 7;
		}

	}

	public final void c(int fieldNumber, int wireType)
			throws ff {
		int i = fj.a(fieldNumber, wireType);
		c(i);
	}
}
