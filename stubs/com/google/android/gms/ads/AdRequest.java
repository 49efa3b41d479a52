// Stand-in for the Google Mobile Ads SDK: the ad request.
package com.google.android.gms.ads;

/** An ad request; built by c.a. The stand-in's ads are empty, so it carries nothing. */
public final class c {
    /** The id of the test device (the emulator). */
    public static final String a = "STANDIN0EMULATOR0TEST0DEVICE0ID0";

    private c() {
    }

    /** Builds a request: b(id) names a test device, a() builds. */
    public static final class a {
        public a b(String deviceId) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
