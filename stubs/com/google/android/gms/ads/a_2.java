// Stand-in for the Google Mobile Ads SDK: the base of an ad listener.
package com.google.android.gms.ads;

/** Hears ad events; a() runs when an ad has loaded. */
public abstract class a_2 {
    public void a() {
    }
}
