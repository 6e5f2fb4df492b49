/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which no registry
 * serves. It holds only the members that the app calls; the engine's music and effects are native
 * and not rebuilt, so each call only logs what the engine would do.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";
	private static String packageName;

	/**
	 * Only records the name; the engine's version also passes the APK path to native code.
	 */
	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}

	public static String getCocos2dxPackageName() {
		return packageName;
	}

	public static void pauseBackgroundMusic() {
		Log.d(TAG, "pauseBackgroundMusic");
	}

	public static void resumeBackgroundMusic() {
		Log.d(TAG, "resumeBackgroundMusic");
	}

	public static void pauseAllEffects() {
		Log.d(TAG, "pauseAllEffects");
	}

	public static void resumeAllEffects() {
		Log.d(TAG, "resumeAllEffects");
	}

	public static void end() {
		Log.d(TAG, "end");
	}
}
