/*
 * Answers which URLs can be opened on the device. The "urls" parameter is split on commas. Each
 * entry is checked for an activity able to handle it. The results go back to the host under
 * "openableURLs", keyed by entry.
 */
package com.google.android.gms.d;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

final class g implements n {

	public final void a(bs host, Map params) {
		String map = (String) params.get("urls");
		if (TextUtils.isEmpty(map)) {
			com.google.android.gms.tagmanager.a.i("URLs missing in canOpenURLs GMSG.");
			return;
		}
		HashMap hashMap = new HashMap();
		PackageManager packageManager = host.getContext()
				.getPackageManager();

		String[] entries = map.split(",");

		for (String entry : entries) {
			String[] parts = entry.split(";", 2);
			String url2 = parts[0].trim();
			String action = parts.length > 1 ? parts[1].trim()
					: "android.intent.action.VIEW";

			Uri uri2 = Uri.parse(url2);

			boolean b = packageManager.resolveActivity(
					new Intent(action, uri2), 65536) != null;

			// The key is the untrimmed entry, so repeated identical entries collapse into one key.
			hashMap.put(entry, Boolean.valueOf(b));

		}

		host.a("openableURLs", hashMap);
	}
}
