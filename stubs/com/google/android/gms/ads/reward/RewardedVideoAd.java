// Stand-in for the Google Mobile Ads SDK: the reward ad.
package com.google.android.gms.ads.b;

/** A reward ad that never loads. */
public class b {
    public boolean a() {
        return false;
    }

    public void b() {
    }
}
