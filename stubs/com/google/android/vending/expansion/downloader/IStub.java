// Stand-in for the APK expansion downloader's client stub: it connects an IDownloaderClient to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
	void connect(Context context);

	void disconnect(Context context);
}
