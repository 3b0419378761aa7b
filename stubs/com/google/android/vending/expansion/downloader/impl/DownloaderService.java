// Stand-in for the APK expansion downloader service: nothing is downloaded on this machine.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/**
	 * No download service runs here: nothing is started and no download is required (0,
	 * NO_DOWNLOAD_REQUIRED).
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		return 0;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
