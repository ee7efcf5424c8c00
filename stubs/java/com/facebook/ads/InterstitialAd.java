// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry here serves.
// Every load succeeds; show() has no screen of its own and reports the ad displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            // With no listener set when this runs, the ad never counts as loaded, unlike the SDK,
            // whose load does not depend on a listener.
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }

    /** Releases the ad: it reports nothing more. */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
