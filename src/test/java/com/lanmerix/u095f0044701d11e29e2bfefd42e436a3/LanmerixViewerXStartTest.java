/*
 * Launches LanmerixViewerX under Robolectric on a device faked to report a chosen GLES version,
 * then prints and asserts the view tree and static state the launch sets up. The start helper is
 * shared with LanmerixViewerXTest. The path and isPreviewMode system properties become intent
 * extras only when they are set.
 */
package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: LanmerixViewerX launched on a GLES 2.0 device, with the intent extras "path" and
 * "isPreviewMode" when the command gives them (-Dpath=... -DisPreviewMode=true).
 */
@RunWith(RobolectricTestRunner.class)
public class LanmerixViewerXStartTest {

	/** Starts the activity as a launcher would on a device that reports the given GLES version. */
	static LanmerixViewerX start(int glEsVersion, Intent intent) {
		ShadowLog.stream = System.out;
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0 and
		// 0x10000 is 1.0.
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		// This is set before buildActivity because setup() runs onCreate at once, and there the
		// version decides whether the activity finishes.
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		return Robolectric.buildActivity(LanmerixViewerX.class, intent).setup().get();
	}

	@Test
	public void start() {
		String path = System.getProperty("path");
		String preview = System.getProperty("isPreviewMode");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanmerixViewerX.class);
		if (path != null) intent.putExtra("path", path);
		// Only "true", in any letter case, parses as true.
		if (preview != null) intent.putExtra("isPreviewMode", Boolean.parseBoolean(preview));
		LanmerixViewerX activity = start(0x20000, intent);

		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		// Index 0 under the content frame is the activity's root layout.
		layout = (ViewGroup) layout.getChildAt(0);
		System.out.println("package: " + activity.getPackageName());
		System.out.println("book path: " + LanmerixViewerX.getBookPath());
		System.out.println("preview mode: " + LanmerixViewerX.isLaunchedToWaitingPage());
		for (int i = 0; i < layout.getChildCount(); i++) {
			System.out.println("view: " + layout.getChildAt(i).getClass().getName() + " id " + layout.getChildAt(i).getId());
		}
		System.out.println("screen resolution: " + LanmerixViewerX.getScreenResolution());

		assertTrue(layout.getChildAt(0) instanceof Cocos2dxEditText);
		assertTrue(layout.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
		assertEquals(899, layout.getChildAt(1).getId());
		// With neither property set, the default "book/" is expected; -DisPreviewMode=true alone
		// expects a null path.
		assertEquals(path == null && preview == null ? "book/" : path, LanmerixViewerX.getBookPath());
		// parseBoolean(null) is false, so an unset property expects preview mode to be off.
		assertEquals(Boolean.parseBoolean(preview), LanmerixViewerX.isLaunchedToWaitingPage());
	}
}
