// Stand-in for the Google Mobile Ads SDK: the reward ad.
package com.google.android.gms.ads.reward;

/** A reward ad; nothing in the app makes one. */
public interface RewardedVideoAd {
    boolean isLoaded();

    void show();
}
