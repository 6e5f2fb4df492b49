/*
 * Builds a row of playback controls (a play button, a pause button and a seek bar) and adds each
 * one directly to the given RelativeLayout, over the bottom-left of the video view. Positions come
 * from the video view's bounds, read once in the constructor. Each control starts where the
 * previous one's width ends.
 */
package com.lanmerix.u095f0044701d11e29e2bfefd42e436a3;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class LanmerixMediaController extends View {

    private static final String TAG = "LanmerixMediaController";

    /**
     * Only the three controls are added to rLayout; the controller view itself is not.
     */
    public LanmerixMediaController(Context context, View videoView, RelativeLayout rLayout){
        super(context);

        //play
        Button playbutton = new Button(context);
        playbutton.setText("play");
        RelativeLayout.LayoutParams layoutBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutBtnParams.width = 100;
        layoutBtnParams.height = 100;

        // The top margin puts the button's bottom edge on the video's bottom edge: with top 50 and
        // height 400, it is 50 + 400 - 100 = 350.
        layoutBtnParams.setMargins(videoView.getLeft(), videoView.getTop() + videoView.getHeight() - layoutBtnParams.height, 0, 0);
        playbutton.setLayoutParams(layoutBtnParams);
        rLayout.addView(playbutton);

        //pause
        Button pausebtn = new Button(context);
        pausebtn.setText("pause");
        RelativeLayout.LayoutParams layoutPauseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The pause button scales with the video height instead of using the fixed 100 of the play
        // button: a 500-pixel-tall video gives 100 wide by 150 tall.
        layoutPauseParams.width = (int)(videoView.getHeight() * 0.2);
        layoutPauseParams.height = (int)(videoView.getHeight() * 0.3);

        layoutPauseParams.setMargins(videoView.getLeft() + layoutBtnParams.width, videoView.getTop() + videoView.getHeight() - layoutPauseParams.height, 0, 0);
        pausebtn.setLayoutParams(layoutPauseParams);
        rLayout.addView(pausebtn);

        //seek
        SeekBar seek = new SeekBar(context);
        RelativeLayout.LayoutParams layoutSeekParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutSeekParams.width = (int)(videoView.getHeight() * 0.2);
        layoutSeekParams.height = (int)(videoView.getHeight() * 0.3);

        // The left margin stacks after both earlier controls: left 0, play 100 and pause 100 put
        // the seek bar at 200.
        layoutSeekParams.setMargins(videoView.getLeft() + layoutBtnParams.width + layoutPauseParams.width, videoView.getTop() + videoView.getHeight() - layoutSeekParams.height, 0, 0);
        seek.setLayoutParams(layoutSeekParams);
        rLayout.addView(seek);
    }


}
