// Stand-in for the YouTube Android Player API (not served by any registry): the player interface and its nested types.
package com.google.android.youtube.player;

import java.util.List;

/** A player handed out by {@link YouTubePlayerView#initialize}; the stand-in one is {@link RecordingYouTubePlayer}. */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void cueVideos(List<String> videoIds);

    void play();

    void pause();

    void setFullscreen(boolean fullscreen);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaylistEventListener(PlaylistEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Only DEFAULT here; the YouTube API also has MINIMAL and CHROMELESS.
     */
    enum PlayerStyle { DEFAULT }

    /**
     * The YouTube API lists many more reasons, such as EMBEDDING_DISABLED and INTERNAL_ERROR.
     */
    enum ErrorReason { NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }
}
