// Stand-in for a third-party plug-in request called from the launcher activity; it does nothing.
package utils.gamebox.req;

import android.app.Activity;

public final class ProtocolBase {
	public static void postRequest(Activity activity) {
	}
}
