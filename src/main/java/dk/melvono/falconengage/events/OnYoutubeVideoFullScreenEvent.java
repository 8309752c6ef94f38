/*
 * Mutable holder for one YouTubePlayer reference, null until setYoutubePlayer stores it.
 */
package dk.melvono.falconengage.events;

import com.google.android.youtube.player.YouTubePlayer;

public class OnYoutubeVideoFullScreenEvent {
    private YouTubePlayer youtubePlayer;

    public YouTubePlayer getYoutubePlayer() {
        return youtubePlayer;
    }

    public void setYoutubePlayer(YouTubePlayer youtubePlayer) {
        this.youtubePlayer = youtubePlayer;
    }
}
