/*
 * Plain stand-in for YouTubePlayerSupportFragment of the YouTube Android Player API
 * (com.google.android.youtube.player), a video renderer that no registry serves and that is not
 * rebuilt here. It lets the app's code run through its calls; it shows no video.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A dark box that names the cued video instead of playing it. initialize() hands over a player at
 * once. Tapping the box stands for the player's play button: it reports the start of the video to
 * the PlayerStateChangeListener. The button under it stands for the player's fullscreen button: it
 * toggles the fullscreen state and reports it to the OnFullscreenListener. setFullscreen() from
 * the app only sets the state.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final StandInPlayer mPlayer = new StandInPlayer();
    private TextView mView;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and failure is never reported, while the library's fragment
        // can answer with onInitializationFailure.
        listener.onInitializationSuccess(this, mPlayer, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        mView.setBackgroundColor(Color.DKGRAY);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setMinHeight((int) (180 * inflater.getContext().getResources().getDisplayMetrics().density));
        mView.setOnClickListener(v -> mPlayer.play());
        showVideoId();
        Button fullscreen = new Button(inflater.getContext());
        fullscreen.setText("Fullscreen");
        fullscreen.setOnClickListener(v -> mPlayer.toggleFullscreen());
        LinearLayout box = new LinearLayout(inflater.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(mView);
        box.addView(fullscreen);
        return box;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    private void showVideoId() {
        if (mView != null) {
            mView.setText(mPlayer.mVideoId == null ? "YouTube" : (mPlayer.mPlaying ? "Playing YouTube: " : "YouTube: ") + mPlayer.mVideoId);
        }
    }

    private class StandInPlayer implements YouTubePlayer {
        private String mVideoId;
        private boolean mFullscreen, mPlaying;
        private OnFullscreenListener mFullscreenListener;
        private PlayerStateChangeListener mStateListener;

        @Override
        public void cueVideo(String videoId) {
            // Neither onLoading nor onLoaded reaches the state listener here, while the library's
            // player reports both as a cued video loads.
            mVideoId = videoId;
            mPlaying = false;
            showVideoId();
        }

        void play() {
            if (mVideoId != null && !mPlaying) {
                mPlaying = true;
                showVideoId();
                if (mStateListener != null) {
                    mStateListener.onVideoStarted();
                }
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        void toggleFullscreen() {
            mFullscreen = !mFullscreen;
            if (mFullscreenListener != null) {
                mFullscreenListener.onFullscreen(mFullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            mFullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }
    }
}
