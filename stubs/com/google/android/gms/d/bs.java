// Stand-in for Play services ads' ad web view (obfuscated name in this build).
package com.google.android.gms.d;

import android.content.Context;

import java.util.Map;

public interface bs {
	Context getContext();

	/** Sends an event with its parameters to the ad's script. */
	void a(String event, Map params);

	/** The overlay showing this ad, or null. */
	s c();

	/** The click URL rewriter, or null. */
	com.google.android.gms.tagmanager.a f();

	/** The ad's settings. */
	bt g();
}
