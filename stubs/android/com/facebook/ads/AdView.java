// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A placeholder banner: a grey box, as wide as its parent and as high as its AdSize, that shows
 * "Ad" and the placement id. Loading contacts nothing: it reports loaded and then an impression,
 * posted to the main looper.
 */
public class AdView extends LinearLayout implements Ad {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        int heightPx = Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        addLabel(context, "Ad");
        addLabel(context, placementId);
    }

    private void addLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label);
    }

    /**
     * Nothing here ever reports onError or onAdClicked, unlike the SDK, which calls onError when a
     * load fails and onAdClicked on a tap.
     */
    public void loadAd(final AdListener listener) {
        if (destroyed) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                listener.onAdLoaded(AdView.this);
                if (!destroyed) listener.onLoggingImpression(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
