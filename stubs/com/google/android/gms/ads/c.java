// Stand-in for the Google Mobile Ads SDK: the ad request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request; built by c.a. */
public final class c {
    /** The id of the test device (the emulator). */
    public static final String a = "STANDIN0EMULATOR0TEST0DEVICE0ID0";

    final List<String> testDevices;

    private c(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Builds a request: b(id) adds a test device, a() builds. */
    public static final class a {
        private final List<String> devices = new ArrayList<String>();

        public a b(String deviceId) {
            devices.add(deviceId);
            return this;
        }

        public c a() {
            return new c(new ArrayList<String>(devices));
        }
    }
}
