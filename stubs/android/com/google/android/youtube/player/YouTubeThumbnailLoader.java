// Stand-in for the YouTube Android Player API (not served by any registry): the thumbnail loader of a YouTubeThumbnailView.
package com.google.android.youtube.player;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * setVideo fetches nothing: on the main looper it draws a solid grey placeholder on the view and
 * reports onThumbnailLoaded(view, id) to the listener set at that time, or onThumbnailError with
 * NOT_FOUND for an empty id. Nothing is reported once the loader is released.
 */
public final class YouTubeThumbnailLoader {
    private static final int PLACEHOLDER_COLOR = 0xFF9E9E9E;

    private final YouTubeThumbnailView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnThumbnailLoadedListener listener;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    /**
     * Only single videos here; the YouTube API's loader also has setPlaylist, next, previous,
     * hasNext and hasPrevious.
     */
    public void setVideo(final String videoId) {
        if (released) throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                OnThumbnailLoadedListener l = listener;
                if (videoId == null || videoId.isEmpty()) {
                    if (l != null) l.onThumbnailError(view, ErrorReason.NOT_FOUND);
                    return;
                }
                view.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
                if (l != null) l.onThumbnailLoaded(view, videoId);
            }
        });
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void release() {
        released = true;
    }

    public enum ErrorReason { NOT_FOUND }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
