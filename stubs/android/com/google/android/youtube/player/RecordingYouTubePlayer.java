// Stand-in for the YouTube Android Player API (not served by any registry): a player that plays nothing and records what it was told.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every call in fields that tests read through the getters. loadVideo shows the id on the
 * owning view and reports onLoading, onLoaded(id) and onVideoStarted to the state listener that is
 * set when the posted report runs on the main looper.
 */
public final class RecordingYouTubePlayer implements YouTubePlayer {
    private final YouTubePlayerView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> cuedVideos = new ArrayList<>();
    private String currentVideoId;
    private boolean playing;
    private boolean fullscreen;
    private PlayerStateChangeListener playerStateChangeListener;

    RecordingYouTubePlayer(YouTubePlayerView view) {
        this.view = view;
    }

    @Override
    public void loadVideo(final String videoId) {
        currentVideoId = videoId;
        playing = true;
        view.showVideoId(videoId);
        // Playback never ends here: onVideoEnded and onError are never reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerStateChangeListener listener = playerStateChangeListener;
                if (listener == null) return;
                listener.onLoading();
                listener.onLoaded(videoId);
                listener.onVideoStarted();
            }
        });
    }

    @Override
    public void cueVideos(List<String> videoIds) {
        cuedVideos = new ArrayList<>(videoIds);
        playing = false;
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Ignored here, whereas the YouTube API's player changes its controls by style.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        playerStateChangeListener = listener;
    }

    /**
     * The listener is dropped, so onPrevious, onNext and onPlaylistEnded are never called, unlike
     * in the YouTube API's player.
     */
    @Override
    public void setPlaylistEventListener(PlaylistEventListener listener) {
    }

    /** The id of the last loadVideo call, or null. */
    public String getCurrentVideoId() {
        return currentVideoId;
    }

    /** The ids of the last cueVideos call (empty before any). */
    public List<String> getCuedVideos() {
        return Collections.unmodifiableList(new ArrayList<>(cuedVideos));
    }

    /** True after loadVideo or play, false after cueVideos or pause. */
    public boolean isPlaying() {
        return playing;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
