/*
 * Stand-in for SimpleMediaFensterPlayerController of the Fenster video player library
 * (com.malmstein.fenster), which no registry serves here. Written for this app from its callers,
 * on Android's own MediaPlayerControl.
 */
package com.malmstein.fenster.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

/**
 * A bar at the bottom of the video with a play/pause button and a seek bar. show() brings the bar
 * up; it hides itself a few seconds later.
 */
public class SimpleMediaFensterPlayerController extends FrameLayout {

    private static final int SHOW_TIMEOUT_MS = 3000;
    private static final int PROGRESS_INTERVAL_MS = 500;

    private MediaController.MediaPlayerControl mPlayer;
    private final LinearLayout mBar;
    private final ImageButton mPlayPause;
    private final SeekBar mSeekBar;

    private final Runnable mHide = this::hide;
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            updateControls();
            if (mBar.getVisibility() == VISIBLE) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SimpleMediaFensterPlayerController(Context context) {
        this(context, null);
    }

    public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x99000000);
        mBar.setVisibility(GONE);

        mPlayPause = new ImageButton(context);
        mPlayPause.setBackgroundColor(Color.TRANSPARENT);
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mPlayPause.setOnClickListener(v -> togglePlayPause());
        mBar.addView(mPlayPause, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null && mPlayer.getDuration() > 0) {
                    mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                removeCallbacks(mHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                postDelayed(mHide, SHOW_TIMEOUT_MS);
            }
        });
        mBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updateControls();
    }

    /**
     * @return True once a video view has handed itself to this controller.
     */
    public boolean isMediaPlayerSet() {
        return mPlayer != null;
    }

    public void show() {
        mBar.setVisibility(VISIBLE);
        removeCallbacks(mHide);
        removeCallbacks(mProgress);
        post(mProgress);
        postDelayed(mHide, SHOW_TIMEOUT_MS);
    }

    private void hide() {
        mBar.setVisibility(GONE);
        removeCallbacks(mProgress);
    }

    private void togglePlayPause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updateControls();
        show();
    }

    private void updateControls() {
        if (mPlayer == null) {
            return;
        }
        final boolean playing = mPlayer.isPlaying();
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        final int duration = mPlayer.getDuration();
        mSeekBar.setProgress(duration > 0 ? (int) ((long) mPlayer.getCurrentPosition() * 1000 / duration) : 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHide);
        removeCallbacks(mProgress);
        super.onDetachedFromWindow();
    }
}
