/*
 * Stand-in for the APK expansion downloader library's IDownloaderService
 * (com.google.android.vending.expansion.downloader), which no registry serves. It holds only the
 * members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's pause, continue and abort requests.
 */
public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
