// Stand-in for the Google Mobile Ads SDK: the ad request.
package com.google.android.gms.ads;

/** An ad request; built by AdRequest.Builder. The stand-in's ads are empty, so it carries nothing. */
public final class AdRequest {
    /** The id of the test device (the emulator). */
    public static final String DEVICE_ID_EMULATOR = "STANDIN0EMULATOR0TEST0DEVICE0ID0";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
