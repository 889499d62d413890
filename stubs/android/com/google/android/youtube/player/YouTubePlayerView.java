// Stand-in for the YouTube Android Player API (not served by any registry): the player view, a frame showing the current video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * initialize always succeeds: it posts onInitializationSuccess(this, player, false) to the main
 * looper. The view keeps one player and hands the same one to later initialize calls.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView videoIdView;
    private RecordingYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    /**
     * The context is not checked here; the YouTube API's view requires a YouTubeBaseActivity and
     * throws otherwise.
     */
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoIdView = new TextView(context);
        videoIdView.setGravity(Gravity.CENTER);
        addView(videoIdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player == null) player = new RecordingYouTubePlayer(this);
        final RecordingYouTubePlayer handed = player;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // wasRestored is always false here; the API passes true for a restored player.
                listener.onInitializationSuccess(YouTubePlayerView.this, handed, false);
            }
        });
    }

    /** The player created by the first initialize call, or null before it. */
    public RecordingYouTubePlayer getPlayer() {
        return player;
    }

    void showVideoId(String videoId) {
        videoIdView.setText(videoId);
    }
}
