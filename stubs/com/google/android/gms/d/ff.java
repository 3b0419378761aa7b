// Stand-in for protobuf-nano's out-of-space exception (obfuscated name in this build).
package com.google.android.gms.d;

import java.io.IOException;

public final class ff extends IOException {
	public ff(int position, int limit) {
		super("Out of space: position " + position + ", limit " + limit);
	}
}
