// Stand-in for Google Analytics: the tracker as the app's obfuscated code sees it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps every sent hit in hits (and logs it); a(String) sets the screen name the hits carry. */
public class d {
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) sent.put(HitBuilders.SCREEN, screenName);
        hits.add(sent);
        Log.d("Tracker", "hit " + sent);
    }
}
