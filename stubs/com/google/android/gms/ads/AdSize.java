// Stand-in for the Google Mobile Ads SDK: ad sizes.
package com.google.android.gms.ads;

/** An ad's size in dp. */
public final class AdSize {
    /** The banner, 320x50 dp. */
    public static final AdSize a = new AdSize(320, 50);
    /** A native ad, 320x150 dp. */
    public static final AdSize e = new AdSize(320, 150);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
