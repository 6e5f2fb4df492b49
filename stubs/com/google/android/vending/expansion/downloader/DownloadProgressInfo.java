/*
 * Stand-in for the APK expansion downloader library's DownloadProgressInfo
 * (com.google.android.vending.expansion.downloader), which no registry serves. It holds only the
 * members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Empty, unlike the library's class, which carries the download's totals and speed.
 */
public class DownloadProgressInfo {
}
