// Stand-in for the APK expansion downloader's progress report; a type only.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
