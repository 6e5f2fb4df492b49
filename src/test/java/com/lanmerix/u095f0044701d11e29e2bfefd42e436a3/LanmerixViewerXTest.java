/*
 * Drives LanmerixViewerX's static bridge methods and lifecycle callbacks under Robolectric and
 * checks their effects through the root layout, shadows of Android services and ShadowLog. Before
 * each test, a fresh activity is started at GLES 2.0 through the shared start helper, and portrait
 * is requested. Video work must be queued with readyForPlayVideo, applied with addVideoView, and
 * then run by idling the main looper before the layout is read.
 */
package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LanmerixViewerXTest {
	private static final String PACKAGE = "com.lanmerix.u095f0044701d11e29e2bfefd42e436a3";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LanmerixViewerX activity;

	@Before
	public void startApp() {
		activity = LanmerixViewerXStartTest.start(0x20000, null);
		LanmerixViewerX.setScreenOrientation(false);
	}

	private ViewGroup layout() {
		// Children of this root are the engine's text field at 0, the GL view with id 899 at 1,
		// and then one view per added video.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static boolean logged(String tag, String message) {
		// Matches the exact message at any log level; entries stay in ShadowLog until it is
		// cleared.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
	}

	private static Intent launch(String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanmerixViewerX.class);
		if (value instanceof String) intent.putExtra(key, (String) value);
		else intent.putExtra(key, (Boolean) value);
		return intent;
	}

	@Test
	public void deviceBelowGles2Finishes() {
		// At GLES 1.0 the activity is expected to finish without creating the GL view, and a
		// download state change must still not throw.
		LanmerixViewerX old = LanmerixViewerXStartTest.start(0x10000, null);
		assertTrue(old.isFinishing());
		old.onDownloadStateChanged(5);
		assertNull(old.findViewById(899));
	}

	@Test
	public void bookPathComesFromTheExtras() {
		assertEquals("book/", LanmerixViewerX.getBookPath());
		assertFalse(LanmerixViewerX.isLaunchedToWaitingPage());
		LanmerixViewerXStartTest.start(0x20000, launch("path", "/sdcard/book1/"));
		assertEquals("/sdcard/book1/", LanmerixViewerX.getBookPath());
		// Each launch replaces the static state: the path from the previous launch does not
		// survive this one, which carries only the preview extra.
		LanmerixViewerXStartTest.start(0x20000, launch("isPreviewMode", true));
		assertNull(LanmerixViewerX.getBookPath());
		assertTrue(LanmerixViewerX.isLaunchedToWaitingPage());
	}

	@Test
	public void videosAreQueuedAddedToggledAndCleaned() throws Exception {
		File local = tmp.newFile("clip.mp4");
		// Asset paths become raw resource names with the directory and everything from the first
		// dot dropped, so "book/movie.part.mp4" plays raw/movie; the last argument true starts
		// playback at once, while false leaves the video stopped.
		LanmerixViewerX.readyForPlayVideo("book/movie.part.mp4", 10, 20, 300, 200, true);
		// An existing local file is played by its own path instead.
		LanmerixViewerX.readyForPlayVideo(local.getPath(), 0, 0, 50, 60, false);
		LanmerixViewerX.addVideoView();
		// Idling runs any work addVideoView posted to the main looper before the layout is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, layout().getChildCount());
		VideoView raw = (VideoView) layout().getChildAt(2);
		VideoView file = (VideoView) layout().getChildAt(3);
		// Video ids start at 9999 or above and rise by one in queue order.
		assertTrue(raw.getId() >= 9999);
		assertEquals(raw.getId() + 1, file.getId());
		assertEquals("android.resource://" + PACKAGE + "/raw/movie", shadowOf(raw).getVideoPath());
		assertEquals(local.getPath(), shadowOf(file).getVideoPath());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) raw.getLayoutParams();
		// The margins carry x and y and the size carries width and height, giving 10, 20, 300, 200
		// from the first call.
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
		assertEquals(ShadowVideoView.START, shadowOf(raw).getCurrentVideoState());
		assertNotEquals(ShadowVideoView.START, shadowOf(file).getCurrentVideoState());

		// Each touch-down toggles the video, from playing to paused and from paused back to
		// playing.
		raw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(raw).getCurrentVideoState());
		raw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(ShadowVideoView.START, shadowOf(raw).getCurrentVideoState());

		// A second add pass adds only the newly queued video, here a raw one with no extension.
		LanmerixViewerX.readyForPlayVideo("book/intro", 0, 0, 50, 60, false);
		LanmerixViewerX.addVideoView();
		shadowOf(Looper.getMainLooper()).idle();
		// 4 + 1 = 5, so the two videos already shown are not added again.
		assertEquals(5, layout().getChildCount());
		assertEquals("android.resource://" + PACKAGE + "/raw/intro", shadowOf((VideoView) layout().getChildAt(4)).getVideoPath());

		LanmerixViewerX.cleanVideoView();
		LanmerixViewerX.addVideoView();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the two engine views remain, and the add after the clean adds nothing, so the queue
		// was emptied too.
		assertEquals(2, layout().getChildCount());
	}

	@Test
	public void screenResolutionAndOrientation() {
		View glView = activity.findViewById(899);
		assertEquals(glView.getWidth() + "," + glView.getHeight(), LanmerixViewerX.getScreenResolution());
		// Landscape requested while the view is still portrait: the display's size is used.
		LanmerixViewerX.setScreenOrientation(true);
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Guards the premise: if the display and view heights were equal, the next check could not
		// tell which size was used.
		assertNotEquals(glView.getHeight(), display.getHeight());
		assertEquals(display.getWidth() + "," + display.getHeight(), LanmerixViewerX.getScreenResolution());

		// Display rotations 0 to 3 map to these codes, so rotation 1 is expected to give 3 and
		// rotation 2 to give 2.
		int[] codes = {1, 3, 2, 4};
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(display).setRotation(rotation);
			assertEquals(codes[rotation], LanmerixViewerX.getScreenOrientation());
		}
	}

	@Test
	public void orientationIsRequestedLockedAndUnlocked() {
		LanmerixViewerX.setScreenOrientation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		LanmerixViewerX.setScreenOrientationLock(true);
		// Locking while landscape is requested and the display is at rotation 0 fixes portrait,
		// not landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(2);
		LanmerixViewerX.setScreenOrientationLock(true);
		// At rotation 2 the lock picks reverse portrait instead.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		LanmerixViewerX.setScreenOrientationLock(false);
		// Unlocking restores the last requested orientation, which here is sensor landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		LanmerixViewerX.setScreenOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void openURLViewsTheURL() {
		LanmerixViewerX.openURL("http://example.com/book");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/book"), intent.getData());
	}

	@Test
	public void saveToGalleryInsertsAnImageRow() {
		List<ContentValues> rows = new ArrayList<>();
		// A provider registered for the MediaStore authority captures the insert and returns the
		// URI it was given.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		LanmerixViewerX.saveToGallery("/sdcard/page1.png", "page1");
		assertEquals(1, rows.size());
		assertEquals("page1", rows.get(0).getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("image/png", rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals("/sdcard/page1.png", rows.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
	}

	@Test
	public void storagePathAndFileCounts() throws Exception {
		assertEquals(Environment.getExternalStorageDirectory().toString(), LanmerixViewerX.getExternalStoragePath());
		File dir = tmp.newFolder("books");
		File file = new File(dir, "a.png");
		file.createNewFile();
		new File(dir, "b").mkdir();
		// Both the file and the subdirectory count, so entries are counted, not only files.
		assertEquals(2, LanmerixViewerX.numberOfFilesInDirectory(dir.getPath()));
		File missing = new File(dir, "c/d");
		// A missing directory gives 0 and is created along with its missing parent c.
		assertEquals(0, LanmerixViewerX.numberOfFilesInDirectory(missing.getPath()));
		assertTrue(missing.isDirectory());
		// A path under a regular file cannot be made a directory, which gives -1.
		assertEquals(-1, LanmerixViewerX.numberOfFilesInDirectory(new File(file, "e").getPath()));
	}

	@Test
	public void longSoundsAreKeptPlayedAndUnloaded() {
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer the app creates in creation order: index 0 is the player for
		// long.mp3 and index 1 the one for five.mp3.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// MediaInfo takes the duration and the preparation delay in milliseconds; 7500 ms is
		// expected back as 7.5 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/long.mp3"), new MediaInfo(7500, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/five.mp3"), new MediaInfo(5000, 0));
		assertEquals(7.5f, LanmerixViewerX.getSoundFileDuration("/sdcard/long.mp3"), 0.001f);
		assertEquals(5f, LanmerixViewerX.getSoundFileDuration("/sdcard/five.mp3"), 0.001f);
		// The 5-second player is already released while the 7.5-second one is kept, so exactly 5
		// seconds does not count as long.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		// A file that cannot be opened gives a duration of 0 rather than an exception.
		assertEquals(0f, LanmerixViewerX.getSoundFileDuration("sounds/missing.mp3"), 0f);
		assertTrue(LanmerixViewerX.isLongSoundEffect("/sdcard/long.mp3"));
		assertFalse(LanmerixViewerX.isLongSoundEffect("/sdcard/five.mp3"));

		MediaPlayer longPlayer = players.get(0);
		LanmerixViewerX.playLongSoundEffectLoof("/sdcard/long.mp3");
		assertTrue(longPlayer.isPlaying());
		assertTrue(longPlayer.isLooping());
		// Playing the same path again reuses the kept player and turns looping off.
		LanmerixViewerX.playLongSoundEffect("/sdcard/long.mp3");
		assertFalse(longPlayer.isLooping());

		LanmerixViewerX.unloadAllLongSoundEffects();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(longPlayer).getState());
		assertFalse(LanmerixViewerX.isLongSoundEffect("/sdcard/long.mp3"));
	}

	@Test
	public void lifeCyclePausesResumesAndExits() {
		activity.onPause();
		assertTrue(logged("Cocos2dxActivity", "pauseBackgroundMusic"));
		assertTrue(logged("Cocos2dxActivity", "pauseAllEffects"));
		ShadowLog.clear();
		activity.onResume();
		assertTrue(logged("Cocos2dxActivity", "resumeBackgroundMusic"));
		assertTrue(logged("Cocos2dxActivity", "resumeAllEffects"));

		LanmerixViewerX.exit();
		assertTrue(logged("Cocos2dxActivity", "end"));
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric records the package passed to killBackgroundProcesses, so exit is expected
		// to call it for this app.
		assertEquals(PACKAGE, shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void printDebugLogLogs() {
		LanmerixViewerX.printDebugLog("page 3");
		assertTrue(logged("LanmerixViewerX", "DebugLog : page 3"));
	}

	@Test
	public void downloadStatesOnlyLog() {
		View content = layout();
		activity.onDownloadStateChanged(4);
		activity.onDownloadStateChanged(17);
		activity.onDownloadStateChanged(5);
		assertTrue(logged("LanmerixViewerX", "Downloading expansion files..."));
		assertTrue(logged("LanmerixViewerX", "Download failed"));
		assertTrue(logged("LanmerixViewerX", "expansion files download complete"));
		// Download states only log; the root layout object is the same one afterwards.
		assertSame(content, layout());
		activity.onDownloadProgress(null);
		assertTrue(logged("LanmerixViewerX", "onDownloadProgress : null"));
	}

	@Test
	public void mediaControllerLinesItsControlsUpAlongTheVideosBottom() {
		RelativeLayout layout = new RelativeLayout(activity);
		VideoView video = new VideoView(activity);
		// Places the video at left 10, top 20, right 310, bottom 520, a 300 by 500 box, without a
		// measure pass.
		video.layout(10, 20, 310, 520);
		new LanmerixMediaController(activity, video, layout);
		// The controls sit on the video's bottom edge at 520: the 100-high play button has top 420
		// and the 150-high ones top 370, each 100 wide and 100 further right, starting from left
		// 10.
		int[][] expected = {{10, 420, 100, 100}, {110, 370, 100, 150}, {210, 370, 100, 150}};
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
			assertEquals(Arrays.toString(expected[i]), Arrays.toString(new int[] {p.leftMargin, p.topMargin, p.width, p.height}));
		}
		assertEquals("play", ((android.widget.Button) layout.getChildAt(0)).getText().toString());
		assertEquals("pause", ((android.widget.Button) layout.getChildAt(1)).getText().toString());
	}
}
