/*
 * Stand-in for the APK expansion downloader library's Helpers
 * (com.google.android.vending.expansion.downloader), which no registry serves. It holds only the
 * members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}
}
