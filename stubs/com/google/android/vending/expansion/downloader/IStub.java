/*
 * Stand-in for the APK expansion downloader library's IStub
 * (com.google.android.vending.expansion.downloader), which no registry serves. It holds only the
 * members that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
