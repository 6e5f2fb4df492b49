/*
 * Hosts a Cocos2d-x OpenGL ES 2.0 view in an Android activity and exposes static entry points for
 * video overlays, screen size and orientation, URLs, gallery saving, storage paths, long sound
 * effects and exit. onCreate calls startApp, which builds the layout, stores the activity in the
 * static field me, picks the book path from the launch intent or a default, and creates the UI
 * Handler last. Every static method reads this static state, so each one needs startApp to have
 * finished first. Video requests are queued as Handler messages: one creates a player, another
 * attaches the pending players to the layout, and a third removes them all. The class also acts as
 * an expansion-file download client and starts the app when the download completes, unless it has
 * already started.
 */
package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lanmerix.helper.LanmerixViewerHelper;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class LanmerixViewerX extends Cocos2dxActivity implements IDownloaderClient {

	private static final String TAG = "LanmerixViewerX"; 

	/**
	 * Fixed id for the GL view, so getScreenResolution can find it again in mRelativeLayout.
	 */
	private static final int GL_VIEW_ID = 899;
	/**
	 * Last orientation asked for through setScreenOrientation; getScreenResolution and the unlock
	 * branch of setScreenOrientationLock read it.
	 */
	private static boolean mIsLandscape = false;
	/**
	 * Reset on each setBookPath call, then taken from the intent extra "isPreviewMode" when extras
	 * exist.
	 */
	private static boolean mIsLaunchedToWaitingPage = false;
	/**
	 * The running activity, set in startApp; static methods that call it throw before then.
	 */
	private static Activity me = null;
	private static String mPathString;
	/**
	 * Post-incremented per readyForPlayVideo call, so the first video gets 9999, the next 10000,
	 * and so on.
	 */
	private static int mNextVideoViewId = 9999;

	/**
	 * Root view holding the edit text, the GL view and any attached video views.
	 */
	private static RelativeLayout mRelativeLayout;

	private static final int MSG_PLAY_VIDEO = 991;
	private static final int MSG_ADD_VIDEO = 992;
	private static final int MSG_CLEAN_VIDEO = 993;
	/**
	 * Built by generateUIHandler at the end of startApp; posting a video message before that
	 * throws a NullPointerException.
	 */
	private static Handler mHandler;

	/**
	 * Relative default book location, used when there are no intent extras and external storage is
	 * not requested.
	 */
	private static final String BOOK_PATH = "book/";
	
	/**
	 * Created on the first MSG_PLAY_VIDEO and only touched inside the Handler, so all list changes
	 * happen on the Handler's thread.
	 */
	private ArrayList<LanmerixVideoPlayer> mVideoList;
	private Cocos2dxGLSurfaceView mGLView;
	private static LanmerixLongSoundEffects mLongSoundEffectPlayer;
	
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;
	/**
	 * Set at the start of startApp, so the download-complete callback does not run startApp a
	 * second time.
	 */
	private boolean mAlreadyDownloaded = false;

	/**
	 * Expansion file name that expansionFilesDelivered fills in; setBookPath appends it to the obb
	 * directory when reading external storage.
	 */
	private String fileName;
	static {
		// Loads the native "game" library when the class loads, before any instance exists.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG,"use local resources");
		// false selects the local book path unless the launch intent carries extras.
		startApp(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG,"onPause");
		pauseBackgroundMusic();
		pauseAllEffects();
		// mGLView stays null if startApp finished the activity for lacking GLES 2.0.
		if (this.mGLView != null) {
			this.mGLView.onPause();
		} 
	}

	@Override
	protected void onResume() {
		Log.d(TAG,"onResume");
		// Reconnects the downloader stub, when one exists, before the activity resumes; onStop
		// disconnects it.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onResume();

		resumeBackgroundMusic();
		resumeAllEffects();
		if (this.mGLView != null) {
			this.mGLView.onResume();
		}
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) {
		Log.d(TAG,"onServiceConnected"+m);
		// Wraps the service messenger in a proxy and hands over this client's messenger, so the
		// service can send state and progress back.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.d(TAG,"onDownloadStateChanged : "+newState);
		// Only state 5 acts: it starts the app with external resources when startApp has not
		// already run; the other states only log.
		switch(newState) {
		case 4:
			Log.d(TAG,"Downloading expansion files...");
			break;
		case 17:
			Log.d(TAG,"Download failed");
			break;
		case 5:
			Log.d(TAG,"expansion files download complete");
			if(!mAlreadyDownloaded){
				startApp(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.d(TAG,"onDownloadProgress : "+progress);
	}

	/**
	 * Pairs a main-file flag with the version number that Helpers uses to build an expansion file
	 * name.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;

		XAPKFile(boolean isMain, int fileVersion) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
		}
	}

	/**
	 * Order matters: the edit text and GL view are built and linked, the content view is set, me
	 * is stored, and only then are the book path and Handler set up. Without GLES 2.0 the activity
	 * finishes and none of the static state is set.
	 */
	private void startApp(boolean isResourcesDownlaodFromServer){

		mAlreadyDownloaded = true;

		if (detectOpenGLES20()) {
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			ViewGroup.LayoutParams relativeLayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			mRelativeLayout = new RelativeLayout(this);
			mRelativeLayout.setLayoutParams(relativeLayout_params);
			
			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);
			mRelativeLayout.addView(edittext);

			mGLView = new Cocos2dxGLSurfaceView(this);
			mGLView.setId(GL_VIEW_ID);
			mRelativeLayout.addView(mGLView);
			
			// Requests an ES 2.0 context, matching the check in detectOpenGLES20.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setTextField(edittext);

			setContentView(mRelativeLayout);

			me = this;
			Log.d(TAG, me.toString());

			// long sound effect - Mediaplayer 
			mLongSoundEffectPlayer = new LanmerixLongSoundEffects(null,this);			

			setBookPath(isResourcesDownlaodFromServer);
			
			generateUIHandler();
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower, so
	 * 0x20000 is 2.0 and a 3.0 device (0x30000) also passes.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Integer codes that getScreenOrientation returns.
	 */
	public class PageOrientation {
		static final int PageOrientationUnknown = 0;
		//        Device oriented vertically, home button on the bottom
		static final int PageOrientationPortrait = 1;
		//        Device oriented vertically, home button on the top
		static final int PageOrientationPortraitUpsideDown = 2;
		//        Device oriented horizontally, home button on the right
		static final int PageOrientationLandscapeLeft = 3;
		//        Device oriented horizontally, home button on the left
		static final int PageOrientationLandscapeRight = 4;
	} 

	public static boolean isLaunchedToWaitingPage(){
		return mIsLaunchedToWaitingPage;  
	}

	public static void printDebugLog(String message){
		Log.d("LanmerixViewerX", "DebugLog : " + message);
	}

	/**
	 * A path that is not an existing file is turned into a raw resource URI. The player itself is
	 * created later, in the Handler, and stays off screen until addVideoView runs.
	 */
	public static void readyForPlayVideo(String path, int x, int y, int width, int height, boolean autoPlay){
		Log.d(TAG,"readyForPlayVideo : "+path+" ("+Integer.toString(x)+","+Integer.toString(y)+") ("+Integer.toString(width)+","+Integer.toString(height)+")");

		// set up path
		File file = new File(path);
		if(!file.exists()){
			Log.d(TAG, "load video file from raw folder");
			String fullVideoName = null;
			{
				String[] pathArr = path.split("/");
				String videoName = pathArr[pathArr.length-1];

				// The extension is cut at the first dot, so "book/a.b.mp4" becomes the raw
				// resource "a"; a name with no dot is taken whole.
				int dotIndex = videoName.indexOf('.');
				int endIndex = videoName.length();
				if(dotIndex < 0) dotIndex = endIndex;
				Log.d("Index :",dotIndex + " and " + endIndex);
				fullVideoName = videoName.substring(0, dotIndex);
				String extensionName = videoName.substring(dotIndex, endIndex);
				Log.d("extensionName", extensionName);
				Log.d("fullVideoName", fullVideoName);
				Log.d("FilePath", file.getAbsolutePath());
			}

			path = "android.resource://" + me.getPackageName() + "/raw/" + fullVideoName;

			Log.d(TAG, path);
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("path",path);
		bundle.putInt("x",x);
		bundle.putInt("y",y);
		bundle.putInt("width",width);
		bundle.putInt("height",height);
		// Each call uses up one id, even if the video is never attached.
		bundle.putInt("viewid",mNextVideoViewId++);
		bundle.putBoolean("autoplay",autoPlay);
		msg.setData(bundle);
		msg.what = MSG_PLAY_VIDEO;
		mHandler.sendMessage(msg);

	}

	/**
	 * Messages to one Handler are handled in the order sent, so players queued by earlier
	 * readyForPlayVideo calls exist by the time this message is handled.
	 */
	public static void addVideoView(){
		Log.d(TAG,"add video view");

		Message msg = new Message();
		msg.what = MSG_ADD_VIDEO;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Detaches every video view and empties the player list.
	 */
	public static void cleanVideoView(){
		Log.d(TAG,"clean video view");

		Message msg = new Message();
		msg.what = MSG_CLEAN_VIDEO;
		mHandler.sendMessage(msg);
	}

	/**
	 * Uses the GL view size unless its shape disagrees with the requested orientation, for example
	 * 600x1024 while landscape is set because the rotation is not applied yet; then it uses the
	 * display size instead. The result also goes to native code as the book size.
	 */
	public static String getScreenResolution(){
		Cocos2dxGLSurfaceView glView = mRelativeLayout.findViewById(GL_VIEW_ID);
		Display display = me.getWindowManager().getDefaultDisplay();

		int screenWidth = glView.getWidth();
		int screenHeight = glView.getHeight();

		if( mIsLandscape ){
			if( glView.getWidth() < glView.getHeight() ){
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
		} else {
			if( glView.getWidth() > glView.getHeight() ){
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
		}

		String screenInfo = screenWidth + "," + screenHeight;

		Log.d(TAG,"getScreenResolution : "+screenInfo);
		LanmerixViewerHelper.nativeSetBookSize(screenWidth,screenHeight);
		return screenInfo;
	}

	public static int getScreenOrientation(){
		Log.d(TAG,"getScreenOrientation");
		Display display = me.getWindowManager().getDefaultDisplay();

		// Stays PageOrientationUnknown (0) if the rotation matches none of the cases below.
		int orientation = PageOrientation.PageOrientationUnknown;
		// Rotation 0 gives portrait, 90 landscape left, 180 portrait upside down, 270 landscape
		// right, and anything else unknown.
		switch (display.getRotation())
		{
		case Surface.ROTATION_0:
			orientation = PageOrientation.PageOrientationPortrait;
			break;
		case Surface.ROTATION_90:
			orientation = PageOrientation.PageOrientationLandscapeLeft;
			break;
		case Surface.ROTATION_180:
			orientation = PageOrientation.PageOrientationPortraitUpsideDown;
			break;
		case Surface.ROTATION_270:
			orientation = PageOrientation.PageOrientationLandscapeRight;
			break;
		default:
			break;
		}  

		return orientation;
	}

	/**
	 * true means landscape; the sensor variants still allow either direction within that
	 * orientation.
	 */
	public static void setScreenOrientation(boolean orientation){
		mIsLandscape = orientation;
		if(orientation){
			me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			Log.d(TAG,"setScreenOrientation : Landscape mode");
		}else{
			me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			Log.d(TAG,"setScreenOrientation : Portrait mode");
		}
	}

	/**
	 * Locking pins the screen to its current direction. Reverse constants are used only above SDK
	 * 8, since they exist from API 9 on. Unlocking goes back to sensor mode for the orientation
	 * stored in mIsLandscape.
	 */
	public static void setScreenOrientationLock(boolean isLocked){
		if( isLocked ){
			Log.d(TAG,"setScreenOrientationLock : lock ");

			switch (me.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT: 	// 세로 모드
				if (Build.VERSION.SDK_INT <= 8) {
					me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					int rot = me.getWindowManager().getDefaultDisplay().getRotation();
					// In portrait, a rotation of 90 or 180 is treated as upside down.
					if (rot ==  Surface.ROTATION_90 || rot ==  Surface.ROTATION_180 ) {
						me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} 
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE: // 가로 모드
				if (Build.VERSION.SDK_INT <= 8) {
					me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					int rot = me.getWindowManager().getDefaultDisplay().getRotation();
					// In landscape, a rotation of 0 or 90 keeps normal landscape; any other
					// rotation uses reverse landscape.
					if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_90 ) {
						me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
				break;
			}  

		}else{
			if(mIsLandscape){ 				
				me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				me.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW for it, started from the stored
	 * activity.
	 */
	public static void openURL(String URL){
		Intent webViewer = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		Log.d(TAG,"openURL ::"+URL);
		me.startActivity(webViewer);
	}

	/**
	 * Records a MediaStore row with the title, a PNG MIME type and the file path; the image must
	 * already exist at imagePath.
	 */
	public static void saveToGallery(String imagePath, String imageName)
	{
		final ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.TITLE, imageName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
		me.getBaseContext().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * Returns null until setBookPath has run.
	 */
	public static String getBookPath(){
		Log.d(TAG,"getBookPath() : "+mPathString);
		return mPathString;
	}
	
	public static String getExternalStoragePath(){
		Log.d(TAG,"getExternalStoragePath() : "+Environment.getExternalStorageDirectory().toString() );
		String externalPath = Environment.getExternalStorageDirectory().toString();
		return externalPath;
	}
	
	/**
	 * Creates the directory if it is missing. Returns -1 only when it neither exists nor can be
	 * created; a newly created directory gives 0. The count includes both files and
	 * subdirectories.
	 */
	public static int numberOfFilesInDirectory(String path) {
		   File storagePath = new File(path);
		   if (!storagePath.exists() && !storagePath.mkdirs()) {
		      return -1;
		   } else {
		      return storagePath.list().length;
		   }
		}

	/**
	 * Ends the Cocos2d-x activity, then asks the system to kill background processes for both
	 * package names.
	 */
	public static void exit(){
		Log.d(TAG,"called exit()");
		Cocos2dxActivity.end();
		ActivityManager am = (ActivityManager) me.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(Cocos2dxActivity.getCocos2dxPackageName());
		am.killBackgroundProcesses(me.getPackageName());
	}

	@SuppressWarnings("static-access")
	private boolean expansionFilesDelivered() {
		XAPKFile[] xAPKS = {
				new XAPKFile(
						true, // true signifies a main file
						1       // the version of the APK that the file was uploaded against
						)
		};
		for (XAPKFile xf : xAPKS) {
			fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			Log.d(TAG,"fileName : "+fileName);
			// Establish path to expansion file
			String path = Environment.getExternalStorageDirectory().toString()+"/Android/obb/"+getPackageName()+"/"+fileName;
			File xapk = new File(path);
			if (!xapk.exists()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Intent extras win: "path" and "isPreviewMode" come from them. Without extras the path is
	 * either the obb file under external storage or BOOK_PATH.
	 */
	private void setBookPath( boolean needToReadFromExternalStorageDirectory ){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();		
		
		mIsLaunchedToWaitingPage = false;
		
		if(b == null){		
			if(needToReadFromExternalStorageDirectory){
				String fileDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String bookPath = new String(fileDir + "/Android/obb/"+ getPackageName() + "/" + fileName );				
				mPathString  =  bookPath;
				
			} else {			
				mPathString  = BOOK_PATH;
			} 
				
		}else{		
			mPathString = b.getString("path");		
			mIsLaunchedToWaitingPage = b.getBoolean("isPreviewMode");		
		}	
	}
	
	private void generateUIHandler(){
		// UI handler
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PLAY_VIDEO: {
					// Builds the player and its view from the message bundle filled in by
					// readyForPlayVideo.
					LanmerixVideoPlayer mvp = new LanmerixVideoPlayer(msg,LanmerixViewerX.this.getApplicationContext());
					if(mVideoList == null){
						mVideoList = new ArrayList<LanmerixVideoPlayer>();
					}
					mVideoList.add(mvp);
					break;
				}
				case MSG_ADD_VIDEO:
					if( mVideoList != null){
						for(LanmerixVideoPlayer mvp : mVideoList){
							// Views added by an earlier pass are already in the layout.
							if(mvp.getLanmerixVideoView().getParent() != null) continue;
							mRelativeLayout.addView(mvp.getLanmerixVideoView());
							// Autoplay starts only once the view is in the layout.
							if(mvp.isAutoPlay()){
								mvp.getLanmerixVideoView().start();
							}
						}
						
					}
					break;
				case MSG_CLEAN_VIDEO:
					if( mVideoList != null){
						Log.d(TAG,"number of video view : "+Integer.toString(mVideoList.size()));
						for(LanmerixVideoPlayer mvp : mVideoList){
							mRelativeLayout.removeView(mvp.getLanmerixVideoView());
						}
						// Removing the list from itself empties it, so the next MSG_ADD_VIDEO
						// finds no players.
						mVideoList.removeAll(mVideoList);
					}
					
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * This and the methods below pass straight to the long sound effect player, which exists only
	 * after startApp.
	 */
	public static float getSoundFileDuration(String path){
		return mLongSoundEffectPlayer.getSoundFileDuration(path);
	}
	
	public static boolean isLongSoundEffect(String filePath){
		return mLongSoundEffectPlayer.isLongSoundEffect(filePath);
	}
	
	public static void playLongSoundEffect(String filePath){
		mLongSoundEffectPlayer.playLongSoundEffect(filePath);
	}

	public static void playLongSoundEffectLoof(String filePath){
		mLongSoundEffectPlayer.playLongSoundEffectLoof(filePath);
	}

	public static void unloadAllLongSoundEffects(){
		mLongSoundEffectPlayer.unloadAllLongSoundEffects();
	}
}
