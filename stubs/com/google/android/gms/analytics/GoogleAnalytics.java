// Stand-in for Google Analytics: the entry point that makes trackers.
package com.google.android.gms.analytics;

import android.content.Context;

/** Makes trackers that keep their hits in memory. */
public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
