/*
 * Configures the expansion-file download service with the key, salt and alarm receiver it needs,
 * and builds the expected expansion file name from the running package.
 */
package net.po.pequenosvelozestwo;

import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import net.po.enceladus.core.GameSettings;

public class Downloader extends DownloaderService 
{
	private static final byte[] obfuscationSalt = new byte[]
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
	
	@Override
	public final String getPublicKey()
	{
		return "YOUR_BASE64_PUBLIC_KEY";
	}

	@Override
	public final byte[] getSALT()
	{		
		return obfuscationSalt;
	}
	
	@Override
	public final String getAlarmReceiverClassName()
	{
		return BroadcastReceiverAN.class.getName();
	}
	

	/**
	 * The main expansion file's name, which ObjectLoader.initExpansion opens under Android/obb/<package>/.
	 */
	public static String getExpansionPath()
	{
		try {
			// Needs GameSettings.activity to be set. For example, version code 7 in package a.b
			// yields "main.7.a.b.obb"; a failed package lookup returns null.
			final String name = GameSettings.activity.getPackageName();
			return "main." + GameSettings.activity.getPackageManager().getPackageInfo(name, 0).versionCode + "." + name + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}		
}
