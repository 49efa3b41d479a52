/*
 * Loads and shows Google Mobile Ads for one Activity: a banner or a native express ad placed into
 * a given container, and an interstitial. Every request built here lists each of the
 * testDeviceIds. Banner and native ad opens, and the interstitial sending the user out of the app,
 * store the current time in milliseconds under "last_time_click_ads" in the default shared
 * preferences. loadFullAd must run before showFullAd can show anything. Until then, getFullAd
 * returns null.
 */
package com.braromex.weather.thoitiet.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.braromex.weather.thoitiet.ui.MainActivity;
import com.braromex.weather.thoitiet.utils.AppUtils;
import com.iweather.R;

public class AdManager {
    /**
     * Every request built in this class passes each of these entries to the builder's
     * addTestDevice.
     */
    public String[] testDeviceIds = new String[]{"948CF6E499548758B47341321C2231EC", "26E0734215462151A876306B7E3B698D",
            "D674EA53D9E75C1233E9084BF4FF68C4", "2AAFABEBDEBAE2D058C85CC09B4A249D", AdRequest.DEVICE_ID_EMULATOR};
    private final Object lock = new Object();
    private SharedPreferences prefs;
    /**
     * One editor serves the whole life of the manager, and each write calls commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private AdView bannerAd;
    private Activity activity;
    private InterstitialAd fullAd;
    private RewardedVideoAd rewardAd;
    /**
     * Only the banner's onAdLoaded calls this callback.
     */
    private AdLoadedCallback listener;


    public AdManager(Activity ac) {
        this.activity = ac;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ac);
        this.prefsEditor = prefs.edit();
    }

    /**
     * Expects fullAd to be set already. loadFullAd calls this only after it creates the
     * interstitial.
     */
    private void requestFullAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        for (String deviceId : testDeviceIds) {
            adRequestBuilder.addTestDevice(deviceId);
        }
        AdRequest adRequest = adRequestBuilder.build();
        fullAd.loadAd(adRequest);
    }

    public InterstitialAd getFullAd() {
        return fullAd;
    }

    public void addBannerAd(final ViewGroup container) {
        // When offline, no banner is made, the container is left as it is, and the callback is
        // never called.
        if (AppUtils.isOnline(activity)) {
            bannerAd = new AdView(activity);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setBackgroundColor(Color.TRANSPARENT);
            bannerAd.setAdUnitId(MainActivity.adBannerId);
            // The centering rule only takes effect when the container is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(params);
            container.addView(bannerAd);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            for (String deviceId : testDeviceIds) {
                adRequestBuilder.addTestDevice(deviceId);
            }
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            AdRequest adRequest = adRequestBuilder.build();

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is shown and the callback is notified only when the ad loads.
                    container.setVisibility(View.VISIBLE);
                    if (listener != null) listener.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening the banner hides its container and records the click time.
                    container.setVisibility(View.GONE);
                    prefsEditor.putLong("last_time_click_ads", System.currentTimeMillis());
                    prefsEditor.commit();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });

            bannerAd.loadAd(adRequest);
        }
    }

    public void addNativeAd(ViewGroup container, final ViewGroup hiddenView) {
        // Unlike the banner, this ad is built without checking whether the device is online.
        NativeExpressAdView mAdView = new NativeExpressAdView(activity);
        // hiddenView stays hidden until the ad loads. A click hides it again and records the time,
        // but only when hiddenView is not null.
        if (hiddenView != null) hiddenView.setVisibility(View.GONE);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(MainActivity.adBannerId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdView.setLayoutParams(params);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (hiddenView != null) hiddenView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                if (hiddenView != null) {
                    prefsEditor.putLong("last_time_click_ads", System.currentTimeMillis());
                    prefsEditor.commit();
                    hiddenView.setVisibility(View.GONE);
                }
                super.onAdOpened();
            }
        });
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        for (String deviceId : testDeviceIds) {
            adRequestBuilder.addTestDevice(deviceId);
        }
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);
        // The view is added while the load is still running, so it is in the container whether or
        // not an ad arrives.
        container.addView(mAdView);
    }

    public interface AdLoadedCallback {
        void onAdLoaded();
    }

    /**
     * Replaces any earlier listener. Null stops the notification when the banner loads.
     */
    public void setListener(AdLoadedCallback listener) {
        this.listener = listener;
    }

    public void loadFullAd() {
        if (AppUtils.isOnline(activity)) {
            // Each call makes a new interstitial and replaces the previous one, so an interstitial
            // loaded earlier can no longer be shown.
            fullAd = new InterstitialAd(activity);
            fullAd.setAdUnitId(activity.getString(R.string.full_ads));
            fullAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // For the interstitial, the click time is recorded only when the ad sends the
                    // user out of the app, not when it opens.
                    prefsEditor.putLong("last_time_click_ads", System.currentTimeMillis());
                    prefsEditor.commit();
                }
            });
            requestFullAd();
        }
    }

    public void showFullAd() {
        // Does nothing when loadFullAd has not run, was offline, or the ad has not finished
        // loading.
        if (fullAd != null && fullAd.isLoaded()) {
            fullAd.show();
        }
    }

    public void showRewardAd() {
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show();
        }
    }
}
