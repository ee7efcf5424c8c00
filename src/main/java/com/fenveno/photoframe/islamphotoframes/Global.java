/*
 * The Application subclass, created before any activity: onCreate publishes the instance through
 * getInstance and builds the single ConfigLoader from the config_url string. The consent, tablet
 * and config fields are static and live for the whole process, which is why the tests reset them
 * before each case.
 */
package com.fenveno.photoframe.islamphotoframes;

import android.app.Application;
import android.os.Bundle;

import config.ConfigLoader;
import config.RemoteConfig;

/**
 * The app's Application. It holds the consent choice and the remote config for every screen, and
 * whose turn it is to show an interstitial: 1 is AdMob, 2 is Facebook.
 */
public class Global extends Application {
    /**
     * This is null until onCreate runs, so getInstance returns null if it is called before then.
     */
    private static Global instance;
    public static boolean nonPersonalizedAds = false;
    public static RemoteConfig remoteConfig;
    public static ConfigLoader configLoader;
    public static boolean isTablet = false;
    /**
     * An instance field rather than a static one, so it is reached through getInstance(); it
     * starts at 1 before any config is applied.
     */
    public int adNetworkTurn = 1;

    public static Global getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        configLoader = new ConfigLoader(getResources().getString(R.string.config_url));
    }

    /**
     * AdMob goes first when its interstitial is enabled, else Facebook, so that a config with one
     * network still shows that network's ads.
     */
    public void applyConfig(RemoteConfig config) {
        // When neither network has both flags on, no branch runs and the previous turn is kept.
        // Example: admob true and admob_interstitial false, with both facebook flags true, sets 2.
        if (config.isAdMobEnabled() && config.isAdMobInterstitialEnabled()) {
            adNetworkTurn = 1;
        } else if (config.isFacebookEnabled() && config.isFacebookInterstitialEnabled()) {
            adNetworkTurn = 2;
        }
    }

    /**
     * The extras that make AdMob serve non-personalized ads.
     */
    public static Bundle getNonPersonalizedExtras() {
        // A new Bundle is made on each call, so a caller can add to it without affecting other
        // requests.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
