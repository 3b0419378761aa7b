/*
 * Handles a click message. It parses the "u" URL and, when host.f() returns a rewriter that
 * accepts the URI, replaces the URI with the rewritten one. It then passes the final string to a
 * new bo together with the context and host.g().c.
 */
package com.google.android.gms.d;

import android.net.Uri;

import java.util.Map;

final class h implements n {
	public final void a(bs host, Map params) {
		String url = (String) params.get("u");
		if (url == null) {
			com.google.android.gms.tagmanager.a.i("URL missing from click GMSG.");
			return;
		}

		Uri uri = Uri.parse(url);
		try
		{
			com.google.android.gms.tagmanager.a urlRewriter = host.f();
			if ((urlRewriter != null) && (urlRewriter.b(uri)))
				uri = urlRewriter.a(uri, host.getContext());
		}
		catch (fa e)
		{
			com.google.android.gms.tagmanager.a.i("Unable to append parameter to URL: " + url);
		}
		String str = uri.toString();
		new bo(host.getContext(), host.g().c, str).a();
	}
}
