// Stand-in for Google Analytics: the tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps every sent hit in hits (and logs it); setScreenName sets the screen name the hits carry. */
public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) sent.put(HitBuilders.SCREEN, screenName);
        hits.add(sent);
        Log.d("Tracker", "hit " + sent);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
