// Stand-in for Play services' ConnectionCallbacks (obfuscated name in this build).
package com.google.android.gms.a.a;

import android.os.Bundle;

public interface g {
	void a(Bundle connectionHint);

	void a(int cause);
}
