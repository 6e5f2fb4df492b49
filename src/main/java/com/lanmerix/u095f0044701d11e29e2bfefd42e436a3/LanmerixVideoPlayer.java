/*
 * Wraps a VideoView whose path, size, position, id and autoplay flag come from the Bundle of a
 * Message. The constructor reads the Bundle, creates the view and passes it to
 * setVideoViewProperties. That method sets the layout margins, the path and a touch handler that
 * toggles between playVideo and pauseVideo. The view is not attached to a parent here; callers
 * take it from getLanmerixVideoView.
 */
package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Lanmerix 내부에서 비디오를 추가할 때, 사용하는 클래스 (Message의 Bundle 정보로 생성)
 * 
 */

public class LanmerixVideoPlayer
{
    private static final String TAG = "LanmerixVideoPlayer";

    private VideoView mVideoView;
    private String mVideoPath;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoPosX;
    private int mVideoPosY;
    private boolean mIsAutoPlay;

    /**
     * Starts equal to the autoplay flag and changes only in the touch handler. Direct calls to
     * playVideo or pauseVideo leave it as it is.
     */
    private boolean mIsPlaying;


    public LanmerixVideoPlayer(Message message, Context context){

        mIsPlaying = message.getData().getBoolean("autoplay");
        // Missing keys read as false, 0 or null, so an absent size or position gives a value of 0.
        mVideoPath = message.getData().getString("path");
        mVideoWidth = message.getData().getInt("width");
        mVideoHeight = message.getData().getInt("height");
        mVideoPosX = message.getData().getInt("x");
        mVideoPosY = message.getData().getInt("y");
        mIsAutoPlay = message.getData().getBoolean("autoplay");

        Log.d(TAG, "video path: " + mVideoPath + " location: (" + Integer.toString(mVideoPosX) + "," + Integer.toString(mVideoPosY) +

                ") size: (" + Integer.toString(mVideoWidth) + "," + Integer.toString(mVideoHeight) + ")");

        // video setting
        mVideoView = new VideoView(context);

        mVideoView.setId(message.getData().getInt("viewid"));

        // mVideoView must already hold the new view here, because setVideoViewProperties sets the
        // touch listener and z-order on the field, not on its parameter.
        mVideoView= setVideoViewProperties(mVideoView, mVideoPath, mVideoPosX, mVideoPosY, mVideoWidth, mVideoHeight, mIsAutoPlay);
    }

    private VideoView setVideoViewProperties(VideoView videoView, String videoPath, int x, int y, int width, int height, boolean autoPlay)
    {

        //터치를 하면 재생/일시정지 전환
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch");
                // Only ACTION_DOWN toggles, so one tap switches state once rather than again on
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mIsPlaying) {
                        pauseVideo();
                        mIsPlaying = false;
                    } else {
                        playVideo();
                        mIsPlaying = true;
                    }
                }
                // Returning false leaves the event unconsumed, so the VideoView's own touch
                // handling still runs.
                return false;
            }
        });

        // Places the VideoView's surface above its window, so it draws over the other views.
        mVideoView.setZOrderOnTop(true);

        // set location, size
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.width = width;
        layoutParams.height = height;

        layoutParams.setMargins(x, y, 0, 0);

        videoView.setLayoutParams(layoutParams);

        // set path
        videoView.setVideoPath(videoPath);

        return videoView;
    }

    public boolean isAutoPlay()
    {
        return mIsAutoPlay;
    }

    public VideoView getLanmerixVideoView()
    {
        return mVideoView;
    }


    //비디오 재생
    public void playVideo()
    {
        Log.v(TAG, "playVideo");
        mVideoView.start();
    }

    public void playAllVideo()
    {


    }


    // 비디오 정지
    public void stopVideo(){

        mVideoView.stopPlayback();

    }

    public void stopAllVideo()
    {


    }


    //비디오 일시정지
    public void pauseVideo(){

        mVideoView.pause();

    }

    //비디오 재개
    public void resumeVideo(){

        mVideoView.resume();

    }

    public void clear()
    {

    }


}
