// Stand-in for Google Analytics: the hit builders as the app's obfuscated code sees them.
package com.google.android.gms.analytics;

import java.util.Map;

/** b.a is HitBuilders.EventBuilder, b.c is HitBuilders.ScreenViewBuilder. */
public class b {
    public static class a extends HitBuilders.EventBuilder {
        public a a(String category) {
            setCategory(category);
            return this;
        }

        public a b(String action) {
            setAction(action);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    public static class c extends HitBuilders.ScreenViewBuilder {
        public Map<String, String> a() {
            return build();
        }
    }
}
