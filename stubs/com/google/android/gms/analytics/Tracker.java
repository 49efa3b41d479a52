// Stand-in for Google Analytics: the tracker.
package com.google.android.gms.analytics;

import java.util.Map;

/** send and setScreenName are d's a(Map) and a(String). */
public class Tracker extends d {
    Tracker() {
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }

    public void setScreenName(String screenName) {
        a(screenName);
    }
}
