/*
 * Plain stand-in for YouTubePlayer of the YouTube Android Player API
 * (com.google.android.youtube.player), a video renderer that no registry serves and that is not
 * rebuilt here. It has only the types and calls the app uses; no video is shown.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Takes the id of the video to show.
     */
    void cueVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /**
     * Declares no initialize method, unlike the library's Provider; the fragment offers its own.
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Why a video could not be played. The stand-in plays nothing, so it never reports one.
     */
    enum ErrorReason {
    }
}
