// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that contacts nothing: loadAd reports loaded (posted to the main looper); show()
 * reports displayed at once and dismissed next on the main looper, as when the user closes it, and
 * can be called once per load. A destroyed ad reports nothing more.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context and placement id are ignored, unlike the SDK, which requests an ad for that
     * placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd(InterstitialAdListener adListener) {
        if (destroyed) return;
        listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    /** Returns false when no ad is loaded. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        // No onLoggingImpression follows, unlike the SDK, which logs an impression on display.
        if (listener != null) listener.onInterstitialDisplayed(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
