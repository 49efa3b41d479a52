// Stand-in for the Google Mobile Ads SDK: the banner ad view.
package com.google.android.gms.ads;

import android.content.Context;

/** An empty banner; see BaseAdView. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
