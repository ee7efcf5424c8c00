// Stand-in for AdMob's mediation adapter class, which AdRequest.Builder takes as the key of the
// non-personalized extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
