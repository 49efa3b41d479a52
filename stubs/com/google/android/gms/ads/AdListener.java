// Stand-in for the Google Mobile Ads SDK: the ad listener.
package com.google.android.gms.ads;

/** a() loaded (inherited), b() a click on a banner or native ad, d() a click on a full-screen ad. */
public abstract class AdListener extends a_2 {
    public void b() {
    }

    public void d() {
    }
}
