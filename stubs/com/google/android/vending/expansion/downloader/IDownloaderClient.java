// Stand-in for the APK expansion downloader's client callbacks.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	int STATE_COMPLETED = 5;

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
