// Stand-in for Play Games' Games entry point (obfuscated name in this build). The game calls its services
// only while the client is connected, which the stand-in client never is, so they are absent.
package com.google.android.gms.c;

import android.content.Intent;

import com.google.android.gms.a.a.e;
import com.google.android.gms.c.e.a.l;

public final class f_2 {
	/** The Games API. */
	public static final Object c = new Object();
	/** The Games scope. */
	public static final Object b = new Object();

	public static final Achievements d = null;
	public static final Leaderboards e = null;
	public static final RealTimeMultiplayer f = null;
	public static final Players g = null;
	public static final com.google.android.gms.c.f.d h = new com.google.android.gms.c.f.d();

	/**
	 * Signing out of a client that never connected leaves nothing to do.
	 */
	public static void b(e client) {
	}

	public interface Achievements {
		void a(e client, String achievementId);
	}

	public interface Leaderboards {
		Intent a(e client);

		Intent a(e client, String leaderboardId);

		void a(e client, String leaderboardId, long score);

		android.support.v4.content.c a(e client, String leaderboardId, int span, int collection, int maxResults);
	}

	public interface RealTimeMultiplayer {
		com.google.android.gms.c.e.a.d a(e client, String roomId, String participantId);

		void a(e client, l listener, String roomId);
	}

	public interface Players {
		o a(e client);
	}
}
