// Stand-in for Google's AdMob SDK (com.google.android.gms.ads), which no registry here serves.
// Every load succeeds; show() has no screen of its own and reports the ad opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This loads even with no ad unit id set and ignores the request, unlike AdMob, which throws
     * when no id is set before loadAd.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
