/*
 * An immutable set of four flags parsed from the config. The interstitial flags are separate from
 * the network flags, and Global.applyConfig picks a network only when both of its flags are true.
 */
package config;

/**
 * Which ad networks, and which of their interstitials, the remote config enables.
 */
public class RemoteConfig {
    /**
     * A network's interstitial flag can be true while this flag is false; nothing here ties the
     * two together.
     */
    private final boolean adMob;
    private final boolean adMobInterstitial;
    private final boolean facebook;
    private final boolean facebookInterstitial;

    public RemoteConfig(boolean adMob, boolean adMobInterstitial, boolean facebook, boolean facebookInterstitial) {
        this.adMob = adMob;
        this.adMobInterstitial = adMobInterstitial;
        this.facebook = facebook;
        this.facebookInterstitial = facebookInterstitial;
    }

    public boolean isAdMobEnabled() {
        return adMob;
    }

    public boolean isAdMobInterstitialEnabled() {
        return adMobInterstitial;
    }

    public boolean isFacebookEnabled() {
        return facebook;
    }

    public boolean isFacebookInterstitialEnabled() {
        return facebookInterstitial;
    }
}
