// Stand-in for the YouTube Android Player API's YouTubePlayer (not served; a player that keeps
// the video it was told to cue).
package com.google.android.youtube.player;

public class YouTubePlayer {

    public interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    private String cuedVideoId;

    YouTubePlayer() {
    }

    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    /** Test hook: the id of the video cued last, or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
