// Stand-in for the Google Mobile Ads SDK: the ad listener.
package com.google.android.gms.ads;

/**
 * onAdLoaded when an ad has loaded, onAdOpened on a click on a banner or native ad,
 * onAdLeftApplication on a click on a full-screen ad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
