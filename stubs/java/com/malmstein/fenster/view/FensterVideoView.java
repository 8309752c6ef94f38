/*
 * Stand-in for FensterVideoView of the Fenster video player library (com.malmstein.fenster), which
 * no registry serves here. Written for this app from its callers, on Android's own VideoView.
 */
package com.malmstein.fenster.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;

/**
 * Plays a video from a URL. Playback, completion and error listeners are VideoView's own.
 */
public class FensterVideoView extends VideoView {

    public FensterVideoView(Context context) {
        super(context);
    }

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FensterVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands this player to the controller, whose buttons then act on it.
     */
    public void setMediaController(SimpleMediaFensterPlayerController controller) {
        controller.setMediaPlayer(this);
    }

    /**
     * Prepares the video at the URL; playback starts at the given second once start() is called.
     */
    public void setVideo(String url, int seekInSeconds) {
        setVideoURI(Uri.parse(url));
        if (seekInSeconds > 0) {
            seekTo(seekInSeconds * 1000);
        }
    }
}
