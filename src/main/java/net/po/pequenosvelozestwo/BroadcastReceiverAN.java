/*
 * Receives the downloader's alarm broadcast and asks the download library to start the Downloader
 * service if the expansion download still needs it; a missing-package error is only printed.
 */
package net.po.pequenosvelozestwo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class BroadcastReceiverAN extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try {
			DownloaderService.startDownloadServiceIfRequired(context, intent, Downloader.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
}
