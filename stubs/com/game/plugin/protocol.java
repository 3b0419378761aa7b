// Stand-in for a third-party plug-in hook called from the launcher activity; it does nothing.
package com.game.plugin;

import android.app.Activity;

public final class protocol {
	public static void init(Activity activity) {
	}
}
