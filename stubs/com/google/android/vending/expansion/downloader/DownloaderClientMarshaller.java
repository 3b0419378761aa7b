// Stand-in for the APK expansion downloader's client marshaller. No download service runs on this machine: a
// connected client is told that the download is complete when the main expansion file is already in place.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
	public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
		return new IStub() {
			/**
			 * Reports STATE_COMPLETED when Android/obb/<package>/main.<versionCode>.<package>.obb is in external
			 * storage; else nothing, as no download is ever made.
			 */
			public void connect(Context context) {
				try {
					String name = context.getPackageName();
					int version = context.getPackageManager().getPackageInfo(name, 0).versionCode;
					if (new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main." + version + "." + name + ".obb").isFile()) {
						client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			public void disconnect(Context context) {
			}
		};
	}
}
