/*
 * Stand-in for the APK expansion downloader library's IDownloaderClient
 * (com.google.android.vending.expansion.downloader), which no registry serves. It holds only the
 * members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's STATE_ constants.
 */
public interface IDownloaderClient {
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
