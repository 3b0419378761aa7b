// Stand-in for Play services ads' script message handler (obfuscated name in this build).
package com.google.android.gms.d;

import java.util.Map;

public interface n {
	void a(bs host, Map params);
}
