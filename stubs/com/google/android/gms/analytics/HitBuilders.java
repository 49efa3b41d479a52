// Stand-in for Google Analytics: builders of the hit maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** A hit is a map: "type" ("event" or "screenview"), "category", "action"; the tracker adds "screen". */
public class HitBuilders {
    static final String TYPE = "type";
    static final String CATEGORY = "category";
    static final String ACTION = "action";
    static final String SCREEN = "screen";

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put(TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put(TYPE, "screenview");
            return hit;
        }
    }
}
